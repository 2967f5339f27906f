/*
 * The four states the keyboard area can show. Only SYMBOLS_SHIFTED maps to a mode other than 0:
 * the shifted symbols, mode 6.
 */
package com.zennobex.keyboardview.keyboard;

/**
 * What the keyboard area shows, as the switchers report and toggle it. elementId is the keyboard
 * mode a toggle to this value shows (KeyboardLayoutSet.getKeyboard).
 */
public enum KeyboardMode {
    HIDDEN(0),
    SYMBOLS_SHIFTED(6),
    EMOJI(0),
    OTHER(0);

    public final int elementId;

    KeyboardMode(int elementId) {
        this.elementId = elementId;
    }
}
