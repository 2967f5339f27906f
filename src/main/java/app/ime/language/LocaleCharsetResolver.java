/*
 * Maps a layout name to its charset through LanguageCatalog; its first use reads the catalog.
 */
package app.ime.language;

/**
 * The script a layout types ("latin" for qwerty, qwertz, azerty...). Languages of one charset share
 * the layout set chosen for it.
 */
public final class LocaleCharsetResolver {
    private static final LocaleCharsetResolver INSTANCE = new LocaleCharsetResolver();

    public static LocaleCharsetResolver getInstance() {
        return INSTANCE;
    }

    /** A layout the catalog does not list is a charset of its own. */
    public String getCharset(String layout) {
        String charset = LanguageCatalog.getCharsets().get(layout);
        // E.g. a layout dvorak missing from the catalog returns dvorak, which matches only itself.
        return charset != null ? charset : layout;
    }
}
