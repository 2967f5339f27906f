/*
 * An immutable snapshot of preferences and key geometry, fixed when constructed. The
 * package-private constructor means only PreferenceUtils.loadSettings builds one. Fields set to
 * constants have one value whatever the preferences say. Preferences read through PreferenceUtils
 * keep the same keys and defaults as its readers.
 */
package com.zennobex.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.android.inputmethod.LEDKeyboardApplication;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * The keyboard's settings: a snapshot of the preferences the settings screen writes (same keys and
 * defaults) and of the key geometry, taken by PreferenceUtils.loadSettings.
 */
public class Settings {
    private static final String PREF_KEY_BORDER = "pref_key_border";
    /** flags: a row of digits above the letters. */
    public static final int FLAG_NUMBER_ROW = 1;

    public final int keyPreviewDuration;
    public final int keyRepeatInterval;
    public final float keyHeight;
    public final int keyPaddingX;
    public final int keyPaddingY;
    public final float labelSize;
    /** Labels only: no icons to pad, no shadows. */
    public final int iconPadding = 0;
    public final float shadowRadius = 0;
    public final float shadowOffset = 0;
    /** No setting hides the keyboard views. */
    public final boolean hideAllowed = false;
    public final boolean slidingKeyInputPreviewEnabled = false;
    public final boolean gestureEnabled;
    /** Gestures are not decoded yet, so they have no distance or time limit. */
    public final int gestureMinDistance = 0;
    public final int gestureTimeout = 0;
    public final boolean floatingEnabled;
    public final int marginTop = 0;
    public final int marginBottom = 0;
    /** One kind of input: touch typing. */
    public final int inputKind = 0;
    public final int flags;
    public final boolean soundOn;
    public final boolean vibrateOn;
    public final boolean showSuggestions;
    /** LED keys are drawn with a border (never the space bar). */
    public final boolean showKeyBorder;
    /** The background variant of a downloaded theme; its folder holds one picture for every variant. */
    public final int backgroundMode = 0;

    Settings(SharedPreferences prefs, Resources res) {
        keyPreviewDuration = res.getInteger(R.integer.config_key_preview_duration);
        keyRepeatInterval = res.getInteger(R.integer.config_key_repeat_interval);
        keyHeight = res.getDimension(R.dimen.config_key_height);
        // One resource gives both paddings.
        keyPaddingX = keyPaddingY = res.getDimensionPixelSize(R.dimen.config_key_padding);
        labelSize = res.getDimension(R.dimen.config_key_label_size);
        gestureEnabled = PreferenceUtils.readGestureInputEnabled(prefs);
        floatingEnabled = PreferenceUtils.isFloatingEnabled(prefs);
        // flags is either FLAG_NUMBER_ROW or 0.
        flags = PreferenceUtils.readNumberRowShown(prefs) ? FLAG_NUMBER_ROW : 0;
        soundOn = PreferenceUtils.isSoundOn(prefs, res);
        vibrateOn = PreferenceUtils.readVibrateEnabled(prefs, res);
        // Read directly, on unless set, with no PreferenceUtils reader.
        showSuggestions = prefs.getBoolean("show_suggestions", true);
        showKeyBorder = readKeyBorderEnabled(prefs);
    }

    /** Whether keys are drawn with a border; theme previews show the matching cover. */
    public static boolean readKeyBorderEnabled(SharedPreferences prefs) {
        // Off unless set.
        return prefs.getBoolean(PREF_KEY_BORDER, false);
    }

    /** The keyboard's settings follow at once. */
    public static void writeKeyBorderEnabled(SharedPreferences prefs, boolean enabled) {
        // apply makes the new value readable in memory at once, so the reload on the next line
        // already sees it.
        prefs.edit().putBoolean(PREF_KEY_BORDER, enabled).apply();
        PreferenceUtils.getInstance().loadSettings(LEDKeyboardApplication.getInstance());
    }
}
