/*
 * Gives the code a key sends for its label: a label of one code point sends that code point, and
 * every other label, including null and empty, sends CODE_OUTPUT_TEXT so the key types its text
 * instead.
 */
package com.zennobex.keyboardview.keyboard.internal;

/**
 * The code a key sends for its label.
 */
public final class KeyCodes {
    /** A key sending text (its output text) rather than one code point. */
    public static final int CODE_OUTPUT_TEXT = -4;

    private KeyCodes() {
    }

    /** A label of exactly one code point sends it; any other label sends its text. */
    public static int getCode(String label) {
        // Counts code points rather than chars, so a surrogate pair such as an emoji (two chars,
        // one code point) still sends its own code and not CODE_OUTPUT_TEXT.
        if (label == null || label.isEmpty() || label.codePointCount(0, label.length()) != 1) {
            return CODE_OUTPUT_TEXT;
        }
        return label.codePointAt(0);
    }
}
