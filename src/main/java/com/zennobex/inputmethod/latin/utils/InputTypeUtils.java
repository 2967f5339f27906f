/*
 * Classifies an editor's InputType value as one of the password kinds by comparing its class and
 * variation bits.
 */
package com.zennobex.inputmethod.latin.utils;

import android.text.InputType;

/**
 * Reads an editor's input type.
 */
public final class InputTypeUtils {

    private InputTypeUtils() {
    }

    /**
     * Both masked parts must match. Flag bits outside the two masks are ignored, so a text
     * password with TYPE_TEXT_FLAG_NO_SUGGESTIONS still counts.
     */
    private static boolean is(int inputType, int inputClass, int variation) {
        return (inputType & InputType.TYPE_MASK_CLASS) == inputClass
                && (inputType & InputType.TYPE_MASK_VARIATION) == variation;
    }

    public static boolean isPasswordInputType(int inputType) {
        // Visible passwords are not included; they have their own check.
        return is(inputType, InputType.TYPE_CLASS_TEXT, InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || is(inputType, InputType.TYPE_CLASS_TEXT, InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
    }

    public static boolean isVisiblePasswordInputType(int inputType) {
        return is(inputType, InputType.TYPE_CLASS_TEXT, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    public static boolean isNumberPasswordInputType(int inputType) {
        // Only numeric fields with the password variation.
        return is(inputType, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }
}
