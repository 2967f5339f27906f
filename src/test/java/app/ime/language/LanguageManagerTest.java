/*
 * Checks the language manager's language list, current language and input method subtypes against
 * state saved in preferences. start writes the saved locales, separated by semicolons, and the
 * multi-typing flag, then reloads the singleton and returns it. Each test thus begins from a known
 * state and can reload to see what was saved. LanguageListFragmentTest reuses start and locales.
 */
package app.ime.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.inputmethod.InputMethodSubtype;

import app.ime.common.util.Prefs;
import app.ime.language.subtype.SubtypeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {

    /** Saved state as a previous run left it; load() reads it as a start does. */
    public static LanguageManager start(String languages, boolean multiTyping) {
        Context app = RuntimeEnvironment.getApplication();
        Prefs.putString(app, "pref_language_selected", languages);
        Prefs.putBoolean(app, "pref_multi_typing", multiTyping);
        LanguageManager.load();
        return LanguageManager.getInstance();
    }

    public static List<String> locales(List<Language> languages) {
        // Reduces languages to their locale strings, keeping the list order, so lists compare with
        // plain string lists.
        List<String> locales = new ArrayList<>();
        for (Language language : languages) {
            locales.add(language.getLocale());
        }
        return locales;
    }

    @Before
    public void clearListeners() {
        // The manager is a shared singleton, so listeners from a previous test are dropped after
        // resetting to a lone en_US.
        start("en_US", false).clearListeners();
    }

    @Test
    public void unknownSavedLocalesAreSkippedAndRemovingTheCurrentLanguageMakesTheFirstCurrent() {
        // xx_YY matches no language and is dropped while de and en_US keep their saved order.
        LanguageManager manager = start("xx_YY;de;en_US", false);
        assertEquals(Arrays.asList("de", "en_US"), locales(manager.getLanguages()));
        assertEquals("en_US", manager.getCurrentLanguage().getLocale());

        // Index 1 is en_US once xx_YY is skipped, so the current language is the one removed.
        manager.removeLanguage(manager.getLanguages().get(1));
        assertEquals("de", manager.getCurrentLanguage().getLocale());
        // Reloading shows the removal was saved.
        LanguageManager.load();
        assertEquals(Arrays.asList("de"), locales(manager.getLanguages()));
    }

    @Test
    public void theInputMethodGetsOneSubtypePerLanguageOrPerGroupWithTheChosenLayoutSet() {
        LanguageManager manager = start("en_US;es;de", false);
        // With multi-typing off each language has its own subtype.
        assertEquals(3, manager.getSubtypes().size());
        assertEquals("en_US;es;de", manager.getLanguageString());

        // With multi-typing on, en_US and es share a group and de stands alone, giving two
        // subtypes; a group's locales are joined by ~ in the saved string.
        LanguageManager.toggleMultiTyping();
        assertEquals(2, manager.getSubtypes().size());
        // Compared as sets because the order of groups in the saved string isn't fixed by this
        // assert.
        assertEquals(new HashSet<>(Arrays.asList("en_US~es", "de")),
                new HashSet<>(Arrays.asList(manager.getLanguageString().split(";"))));

        // Giving de qwerty puts all three languages in one group, so a single subtype remains.
        manager.setLanguageLayout(manager.getLanguages().get(2), "qwerty");
        assertEquals(1, manager.getSubtypes().size());
        // a layout of another charset is not taken
        manager.setLanguageLayout(manager.getLanguages().get(0), "pinyin");
        // The current subtype keeps qwerty after the pinyin attempt.
        assertEquals("qwerty", SubtypeUtil.getLayoutName(manager.getCurrentSubtype()));
    }

    @Test
    public void aSubtypeChosenByTheSystemBecomesCurrentAndListenersHearIt() {
        LanguageManager manager = start("en_US;de", false);
        List<InputMethodSubtype> heard = new ArrayList<>();
        manager.addListener(heard::add);

        // Index 1 is de's subtype, and the listener receives it with de's qwertz layout.
        manager.setSubtype(manager.getSubtypes().get(1));
        assertEquals("de", manager.getCurrentLanguage().getLocale());
        assertEquals("qwertz", SubtypeUtil.getLayoutName(heard.get(0)));
        // A fresh start from the same saved list keeps de current, so the choice was saved.
        assertEquals("de", start("en_US;de", false).getCurrentLanguage().getLocale());
    }

    @Test
    public void selectingAnAddedLocaleMakesItCurrentWithoutAddingItAgain() {
        LanguageManager manager = start("en_US;de", false);
        manager.selectLocale("de");
        assertEquals(Arrays.asList("en_US", "de"), locales(manager.getLanguages()));
        assertEquals("de", manager.getCurrentLanguage().getLocale());
    }

    @Test
    public void movingTheCurrentLanguageKeepsItCurrent() {
        LanguageManager manager = start("en_US;de;es", false);
        // Moves index 0 to index 2; the current language follows the moved entry rather than the
        // index.
        manager.moveLanguage(0, 2);
        assertEquals(Arrays.asList("de", "es", "en_US"), locales(manager.getLanguages()));
        assertEquals("en_US", manager.getCurrentLanguage().getLocale());
        // A start from the new order still makes en_US current, so the current choice is saved
        // separately from the order.
        assertEquals("en_US", start("de;es;en_US", false).getCurrentLanguage().getLocale());
    }
}
