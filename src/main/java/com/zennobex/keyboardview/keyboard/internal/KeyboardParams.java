/*
 * Holds the look the emoji panel's keys are drawn with, filled in by KeyboardBuilder; until then
 * the label is black.
 */
package com.zennobex.keyboardview.keyboard.internal;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * The geometry and look the emoji panel's keys are drawn with.
 */
public final class KeyboardParams {
    /** null: keys without a background. */
    public Drawable keyBackground;
    /**
     * Black until an appearance is applied.
     */
    public int textColor = Color.BLACK;
    /** In pixels; 0 keeps the text's default size. */
    public float labelSize;
}
