package com.zennobex.keyboardview.keyboard;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * The colours and drawables of the keyboard's panels, by slot. A theme may override a slot; the
 * built-in themes override none, so every slot keeps the default the view passes in.
 */
public class ColorHelper {

    public int getThemeColor(int slot, int defaultColor, int unused) {
        return defaultColor;
    }

    /** Never null: a missing default gives a transparent drawable. */
    public Drawable getDrawable(int slot, Drawable defaultDrawable) {
        return defaultDrawable != null ? defaultDrawable : new ColorDrawable(0);
    }

    public Drawable getThemeDrawable(String name, Drawable defaultDrawable) {
        return defaultDrawable;
    }
}
