/*
 * A single callback taking the platform subtype now in force; SubtypeUtil reads layout names from
 * such subtypes.
 */
package app.ime.language;

import android.view.inputmethod.InputMethodSubtype;

/**
 * Told by LanguageManager when the current language or group changes.
 */
public interface LanguageChangeListener {
    void onSubtypeChanged(InputMethodSubtype subtype);
}
