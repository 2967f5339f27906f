package app.ime.language;

/**
 * What the language state knows of the keyboard: the locale it last built and whether it types
 * several languages at once. The keyboard service, once it exists, builds the keyboard and joins
 * reload; until then no keyboard is loaded and there is nothing to rebuild.
 */
public final class KeyboardState {
    private static String loadedLocale;
    private static boolean multiTyping;

    private KeyboardState() {
    }

    /** The locale of the keyboard last built, null before any. */
    public static String getLoadedLocale() {
        return loadedLocale;
    }

    /** Rebuilds the loaded keyboard for LanguageManager's current subtype. */
    public static void reload() {
    }

    public static void setMultiTyping(boolean on) {
        multiTyping = on;
    }
}
