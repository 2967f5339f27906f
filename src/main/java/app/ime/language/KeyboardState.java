/*
 * Holds the locale of the last keyboard built in one static field and uses it as the gate for
 * asking KeyboardSwitcher to rebuild.
 */
package app.ime.language;

import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;

/**
 * What the language state knows of the keyboard: the locale it last built. Until a keyboard is
 * built there is nothing to rebuild.
 */
public final class KeyboardState {
    private static String loadedLocale;

    private KeyboardState() {
    }

    /** The locale of the keyboard last built, null before any. */
    public static String getLoadedLocale() {
        return loadedLocale;
    }

    /** Set by each keyboard built for a text field; null again when the keyboard service ends. */
    public static void setLoadedLocale(String locale) {
        loadedLocale = locale;
    }

    /** Rebuilds the loaded keyboard for LanguageManager's current subtype. */
    public static void reload() {
        // Before the first keyboard is built, or after the field is cleared again, reload does
        // nothing.
        if (loadedLocale != null) {
            KeyboardSwitcher.getInstance().onResumeKeyboard();
        }
    }

    public static void setMultiTyping(boolean on) {
        // LanguageManager keeps the multi-typing state; nothing here reads it
    }
}
