/*
 * Looks up string resources by name in the language of the loaded keyboard, not the device's. load
 * builds a Resources for a catalog locale id, and getLabel reads from it, or from the
 * application's resources before any load.
 */
package com.zennobex.keyboardview.keyboard.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.android.inputmethod.LEDKeyboardApplication;

import java.util.Locale;

/**
 * The keyboard's labels (string resources by name) in the language of the loaded keyboard.
 */
public final class KeyboardStrings {
    private Resources resources;

    /** locale: a catalog locale id such as "en_US". */
    public void load(String locale, Context context) {
        // "en_US" splits into language "en" and country "US"; a plain "fr" gives one part, so the
        // country is empty.
        String[] parts = locale.split("_");
        // The device configuration is copied so only the locale changes and the app's own
        // configuration is left untouched.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(parts[0], parts.length > 1 ? parts[1] : ""));
        resources = context.createConfigurationContext(configuration).getResources();
    }

    /** Before load, the label in the application's language. */
    public String getLabel(String name) {
        Resources res = resources != null ? resources : LEDKeyboardApplication.getInstance().getResources();
        // The string is found by its resource name in the app's package, so callers pass names,
        // not ids.
        return res.getString(res.getIdentifier(name, "string", LEDKeyboardApplication.getInstance().getPackageName()));
    }
}
