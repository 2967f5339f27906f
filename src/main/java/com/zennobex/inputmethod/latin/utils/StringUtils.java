/*
 * Text helpers that count and build strings by code point, not by char.
 */
package com.zennobex.inputmethod.latin.utils;

/**
 * Text helpers of the keyboard.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** The text of one code point; "" for the negative codes of function keys. */
    public static String newSingleCodePointString(int codePoint) {
        // Code points above 0xFFFF give a two-char string; 0 also gives "".
        return codePoint > 0 ? new String(Character.toChars(codePoint)) : "";
    }

    /** The number of code points; 0 for null. */
    public static int codePointCount(CharSequence text) {
        // A surrogate pair counts as one.
        return text == null ? 0 : Character.codePointCount(text, 0, text.length());
    }
}
