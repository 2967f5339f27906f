/*
 * Turns catalog keys into shown text. A locale resolves to its catalog name resource and a layout
 * name resolves to its label, through a linear scan or a map lookup over LanguageCatalog.
 */
package app.ime.language;

import android.content.Context;

import com.android.inputmethod.LEDKeyboardApplication;

/**
 * The names shown for languages and layout sets.
 */
public final class LanguageNames {
    private static final LanguageNames INSTANCE = new LanguageNames();

    public static LanguageNames getInstance() {
        return INSTANCE;
    }

    /** A catalog locale's name ("English (US)"), else a layout's label ("QWERTY"), else the key. */
    public String getDisplayName(String key) {
        Context context = LEDKeyboardApplication.getInstance();
        for (Language language : LanguageCatalog.getAllLanguages()) {
            // Locales are checked first, so a key that is both a locale and a layout name shows
            // the language's name. E.g. an unknown key dvorak with no label comes back as dvorak.
            if (language.getLocale().equals(key)) return context.getString(language.getNameResId());
        }
        Integer label = LanguageCatalog.getLabels().get(key);
        return label != null && label != 0 ? context.getString(label) : key;
    }

    /** The name of the layout set chosen for a catalog locale; the locale itself for another. */
    public String getLayoutSetName(String locale) {
        for (Language language : LanguageCatalog.getAllLanguages()) {
            if (language.getLocale().equals(locale)) return language.getDescription();
        }
        return locale;
    }
}
