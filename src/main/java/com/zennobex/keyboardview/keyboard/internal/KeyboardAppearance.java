/*
 * Carries a key background, label colour and label size as one fixed value, which KeyboardBuilder
 * copies into a KeyboardParams.
 */
package com.zennobex.keyboardview.keyboard.internal;

import android.graphics.drawable.Drawable;

/**
 * A keyboard's key look (colours, sizes, key background), handed to the emoji panel's keys.
 */
public final class KeyboardAppearance {
    public final Drawable keyBackground;
    public final int textColor;
    /** In pixels. */
    public final float labelSize;

    /**
     * Keeps the drawable reference as given, so every key built from this appearance shares that
     * one drawable.
     */
    public KeyboardAppearance(Drawable keyBackground, int textColor, float labelSize) {
        this.keyBackground = keyBackground;
        this.textColor = textColor;
        this.labelSize = labelSize;
    }
}
