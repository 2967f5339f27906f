package com.zennobex.keyboardview.keyboard.internal;

/**
 * A keyboard's icon set (Keyboard.mIconsSet), handed to the emoji panel.
 */
public final class KeyboardIconsSet {
}
