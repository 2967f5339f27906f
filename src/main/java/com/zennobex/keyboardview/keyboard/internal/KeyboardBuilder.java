/*
 * Copies a keyboard look into the parameters the emoji panel's keys are drawn with; it keeps no
 * state of its own.
 */
package com.zennobex.keyboardview.keyboard.internal;

/**
 * Builds key parameters from a keyboard's look.
 */
public final class KeyboardBuilder {

    /**
     * Overwrites all three look fields of params, so an earlier look leaves nothing behind.
     */
    public void applyAppearance(KeyboardParams params, KeyboardAppearance appearance) {
        params.keyBackground = appearance.keyBackground;
        params.textColor = appearance.textColor;
        params.labelSize = appearance.labelSize;
    }
}
