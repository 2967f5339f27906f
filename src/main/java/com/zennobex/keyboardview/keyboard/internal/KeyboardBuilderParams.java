package com.zennobex.keyboardview.keyboard.internal;

/**
 * Options of the layout builder a key is read by; the layouts in res/xml are read with none.
 */
public final class KeyboardBuilderParams {
}
