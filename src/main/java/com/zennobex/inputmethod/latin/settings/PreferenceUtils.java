/*
 * Holds the single Settings snapshot and offers static readers and writers for the default shared
 * preferences. Each reader supplies a default from resources or a constant for keys never written.
 * Settings is built from these readers when loadSettings runs. A changed preference reaches the
 * snapshot only after loadSettings is called again, as writeKeyBorderEnabled does.
 */
package com.zennobex.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.android.inputmethod.LEDKeyboardApplication;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Reads the keyboard's preferences from the default shared preferences, with the defaults the
 * settings screen shows, and holds the Settings snapshot the keyboard works with.
 */
public final class PreferenceUtils {

    private static final PreferenceUtils INSTANCE = new PreferenceUtils();

    /**
     * Null until the first loadSettings or getSettings. No lock guards it.
     */
    private Settings settings;

    private PreferenceUtils() {
    }

    public static PreferenceUtils getInstance() {
        return INSTANCE;
    }

    /** Takes a new snapshot of the preferences. */
    public void loadSettings(Context context) {
        // Replaces the whole snapshot. Code still holding the old Settings keeps the old values.
        settings = new Settings(PreferenceManager.getDefaultSharedPreferences(context), context.getResources());
    }

    /** The last snapshot; the first call takes one from the application's preferences. */
    public Settings getSettings() {
        if (settings == null) {
            // Uses the application as the context, so getSettings works before any explicit load.
            loadSettings(LEDKeyboardApplication.getInstance());
        }
        return settings;
    }

    /** 1 when the keyboard is split in two halves, else 0. */
    public int getSplitMode() {
        // Reads the preference each time rather than the snapshot, so it follows changes without a
        // reload.
        return isSplitEnabled(PreferenceManager.getDefaultSharedPreferences(LEDKeyboardApplication.getInstance())) ? 1 : 0;
    }

    /** Whether keys click when pressed ("sound_on"). */
    public static boolean isSoundOn(SharedPreferences prefs, Resources res) {
        // The resource default applies until the key is first written.
        return prefs.getBoolean("sound_on", res.getBoolean(R.bool.config_default_sound_enabled));
    }

    public static boolean readVibrateEnabled(SharedPreferences prefs, Resources res) {
        // Default from resources when "vibrate_on" was never written.
        return prefs.getBoolean("vibrate_on", res.getBoolean(R.bool.config_default_vibration_enabled));
    }

    public static boolean readAutoCorrectionEnabled(SharedPreferences prefs, Resources res) {
        // Default from resources when the key was never written.
        return prefs.getBoolean("pref_key_auto_correction", res.getBoolean(R.bool.config_default_auto_correction_enabled));
    }

    /** Whether a row of digits shows above the letters. */
    public static boolean readNumberRowShown(SharedPreferences prefs) {
        // Off unless set.
        return prefs.getBoolean("additional_number_row_shown", false);
    }

    public static boolean readGestureInputEnabled(SharedPreferences prefs) {
        // On unless turned off.
        return prefs.getBoolean("gesture_input", true);
    }

    public static boolean isFloatingEnabled(SharedPreferences prefs) {
        // Off unless set.
        return prefs.getBoolean("pref_floating_keyboard", false);
    }

    public static boolean isSplitEnabled(SharedPreferences prefs) {
        // Off unless set; getSplitMode maps this to 1 or 0.
        return prefs.getBoolean("pref_split_keyboard", false);
    }

    /** Whether the field being typed in is a password field. */
    public static void setSecureInput(SharedPreferences prefs, boolean secure) {
        // apply updates the in-memory preferences at once and writes to disk later.
        prefs.edit().putBoolean("pref_secure_input", secure).apply();
    }

    /** The emoji variants chosen, serialized; null when none is stored. */
    public static String readEmojiSubstitutions(SharedPreferences prefs) {
        return prefs.getString("pref_emoji_substitutions", null);
    }

    public static void writeEmojiSubstitutions(SharedPreferences prefs, String serialized) {
        // A null serialized value removes the key, so readEmojiSubstitutions returns null again.
        prefs.edit().putString("pref_emoji_substitutions", serialized).apply();
    }
}
