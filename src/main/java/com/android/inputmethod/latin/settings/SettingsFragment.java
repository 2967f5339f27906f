/*
 * Shows the keyboard's settings screen by inflating the prefs_main preference hierarchy when the
 * fragment is created. Each preference reads and writes its value through the framework's
 * preference storage.
 */
package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * The settings tab: the keyboard's preferences, in the default shared preferences the keyboard
 * reads, and the entry to the key-sound screen.
 */
public class SettingsFragment extends PreferenceFragment {

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_main);
    }
}
