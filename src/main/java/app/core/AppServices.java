/*
 * Singleton that wraps the array from a language's getLayouts in a fixed-size list, and passes a
 * chosen layout set on to the LanguageManager singleton.
 */
package app.core;

import app.ime.language.Language;
import app.ime.language.LanguageManager;

import java.util.Arrays;
import java.util.List;

/**
 * The language tab's access to the layout sets of a language.
 */
public final class AppServices {
    private static final AppServices INSTANCE = new AppServices();

    public static AppServices getInstance() {
        return INSTANCE;
    }

    public List<String> getLayoutSets(Language language) {
        return Arrays.asList(language.getLayouts());
    }

    public void setLayoutSet(Language language, String layoutSet) {
        LanguageManager.getInstance().setLanguageLayout(language, layoutSet);
    }
}
