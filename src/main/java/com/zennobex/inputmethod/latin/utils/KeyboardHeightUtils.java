/*
 * Gives the keyboard's width as the screen width minus the side paddings, all of which are 0, so
 * it is always the full screen width. The height comes from the stored preference, or from the
 * resource default. The floating parameter changes none of the results.
 */
package com.zennobex.inputmethod.latin.utils;

import android.content.Context;

import app.ime.common.util.Prefs;
import app.util.ScreenUtils;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * The keyboard's size and its side offsets. The keyboard spans the display without side padding or
 * margins, docked or floating (the floating board scales this width itself, FloatingKeyboardController).
 */
public final class KeyboardHeightUtils {

    private KeyboardHeightUtils() {
    }

    public static int getKeyboardWidth(Context context, boolean floating) {
        return ScreenUtils.getScreenWidth(context) - getLeftPadding(floating) - getRightPadding(floating);
    }

    /** The height of the keyboard last built (stored by each load), else the default height. */
    public static int getKeyboardHeight(Context context, boolean floating) {
        // Stored through Prefs; the resource dimension applies until a value is stored.
        return Prefs.getInt(context, "pref_zengine_keyboard_height",
                context.getResources().getDimensionPixelSize(R.dimen.config_default_keyboard_height));
    }

    public static int getLeftPadding(boolean floating) {
        return 0;
    }

    public static int getRightPadding(boolean floating) {
        return 0;
    }

    public static int getLeftMargin(boolean floating) {
        return 0;
    }

    public static int getRightMargin(boolean floating) {
        return 0;
    }
}
