package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * The settings tab: the keyboard's preferences, in the default shared preferences the keyboard
 * reads, and the entry to the key-sound screen.
 */
public class g_2 extends PreferenceFragment {

    public g_2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_main);
    }
}
