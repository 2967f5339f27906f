package com.zennobex.keyboardview.keyboard.internal;

/**
 * A keyboard's key look (colours, sizes, key background), handed to the emoji panel's keys.
 */
public final class KeyboardAppearance {
}
