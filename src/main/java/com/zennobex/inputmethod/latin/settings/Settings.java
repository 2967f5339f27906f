package com.zennobex.inputmethod.latin.settings;

import android.content.SharedPreferences;

/**
 * The keyboard's settings.
 */
public class Settings {
    private static final String PREF_KEY_BORDER = "pref_key_border";

    /** Whether keys are drawn with a border; theme previews show the matching cover. */
    public static boolean readKeyBorderEnabled(SharedPreferences prefs) {
        return prefs.getBoolean(PREF_KEY_BORDER, false);
    }

    public static void writeKeyBorderEnabled(SharedPreferences prefs, boolean enabled) {
        prefs.edit().putBoolean(PREF_KEY_BORDER, enabled).apply();
    }
}
