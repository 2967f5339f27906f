package com.zennobex.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Reads the keyboard's preferences from the default shared preferences, with the defaults the
 * settings screen shows.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    /** Whether keys click when pressed ("sound_on"). */
    public static boolean isSoundOn(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean("sound_on", res.getBoolean(R.bool.config_default_sound_enabled));
    }
}
