/*
 * Keeps the keyboard's added languages, the current language and, for multi-typing mode, groups of
 * languages that share a layout, all in static fields behind one instance. load() rebuilds this
 * state from the semicolon-separated locale list in preferences: it matches each entry against
 * LanguageCatalog, groups the languages through addToGroups, then restores the saved selection.
 * getInstance() runs load() lazily and needs setContext() to have been called first. Insert, move
 * and remove update the list, the groups and the saved locale order together and clear the subtype
 * caches, which getSubtypes() rebuilds on demand. The public selection setters persist the current
 * subtype and layout and notify KeyboardTrace and the listeners.
 */
package app.ime.language;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodSubtype;

import com.zennobex.keyboardtrace.KeyboardTrace;

import app.ime.common.util.Prefs;
import app.ime.language.Language;
import app.ime.language.LanguageChangeListener;
import app.ime.language.LanguageGroup;
import app.ime.language.LanguageRow;
import app.ime.language.KeyboardState;
import app.ime.language.LocaleCharsetResolver;
import app.ime.language.LanguageCatalog;
import app.ime.language.subtype.SubtypeUtil;
import app.util.AppLog;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LanguageManager {
    /**
     * Fallback locale, used when nothing is saved; detectDefaultLocale() may replace it with the
     * device locale on each load.
     */
    public static String defaultLocale = "en_US";
    private static Context context;


    private static Language currentLanguage;

    /**
     * Added languages in user order; index 0 is the fallback whenever the current language is
     * lost.
     */
    private static List<Language> addedLanguages = new ArrayList<>();

    /**
     * should be reset when updated
     */
    private static List<InputMethodSubtype> addedSubtypes = new ArrayList<>();

    /**
     * Groups keyed by a language's layout key, or by its alternative key once the primary group is
     * full.
     */
    private static Map<String, LanguageGroup> languageGroups = new HashMap<>();

    /**
     * One subtype per group, built from each group's first language; addToGroups appends only when
     * it creates a group.
     */
    private static List<InputMethodSubtype> subtypeCache = new ArrayList<>();

    /**
     * Copy-on-write, so a listener can register or unregister while a notification loop is running
     * without breaking the iteration.
     */
    private CopyOnWriteArrayList<LanguageChangeListener> listeners = new CopyOnWriteArrayList<>();

    private static final LanguageManager INSTANCE = new LanguageManager();
    /**
     * Key of the selected group in multi-typing mode; setCurrent() stores "" for single-language
     * selection.
     */
    private static String currentLayout;
    private static InputMethodSubtype[] extraSubtypes;
    private static boolean multiTyping;

    public static void setContext(Context context) {
        LanguageManager.context = context;
    }

    /**
     * Both subtype caches are cleared first because the list is about to change; the index is a
     * position in the list as it stands, so 0 puts the language in front.
     */
    private void insertLanguage(Language language, int index) {
        addedSubtypes.clear();
        subtypeCache.clear();
        addedLanguages.add(index, language);
        addToGroups(language);
        saveLanguageOrder(language, index);
    }

    private static void selectGroup(LanguageGroup group) {
        currentLanguage = group.getLanguages().get(0);
        // A group may be stored under its alternative key; if the primary key is absent from the
        // map, the alternative key is recorded instead.
        currentLayout = languageGroups.containsKey(group.getLayoutKey()) ? group.getLayoutKey() : group.getAltLayoutKey();
        savePrefs();
    }

    /**
     * Rebuilds a Language from the subtype's own fields; its layouts come from the catalog and are
     * null when the locale is not listed there.
     */
    public static Language fromSubtype(InputMethodSubtype subtype) {
        return new Language(subtype.getLocale(),
                SubtypeUtil.getLayoutName(subtype),
                getLocaleLayouts(subtype.getLocale()),
                subtype.containsExtraValueKey("AsciiCapable"),
                subtype.getNameResId(),
                subtype.getExtraValue());
    }

    /**
     * Rewrites the saved list with this locale at position at and drops any other copy of it. For
     * example, with "en_US;fr_FR;" saved, inserting de_DE at 1 gives "en_US;de_DE;fr_FR;", and at
     * 2 (equal to the entry count) appends it to give "en_US;fr_FR;de_DE;".
     */
    private void saveLanguageOrder(Language lang, int at) {
        String localeList = readSavedLanguages();
        String[] prevLangs = localeList.split(";");
        String current = lang.getLocale();
        StringBuilder newStr = new StringBuilder();

        for (int i = 0; i < prevLangs.length; i++) {
            if (i == at) newStr.append(current).append(";");
            String prev = prevLangs[i];

            // Empty entries are skipped, so stray separators do not survive the rewrite.
            if (prev.equals("")) continue;

            if (!current.equals(prev)) {
                newStr.append(prev).append(";");
            }
        }
        if (prevLangs.length == at) newStr.append(current + ";");

        AppLog.log("xthkb", "VertexInputMethodManager.saveDisk() localeList = " + localeList);
        writePref(newStr.toString());
    }

    /**
     * Writes the locales in list order, each followed by ";"; an empty list writes nothing because
     * writePref ignores empty strings.
     */
    private void saveLanguages(List<Language> addedLanguages) {
        StringBuilder result = new StringBuilder();

        for (Language addedLanguage : addedLanguages) {
            result.append(addedLanguage.getLocale() + ";");
        }
        writePref(result.toString());
    }

    public static InputMethodSubtype toSubtype(Language lang) {
        // From KitKat on, the builder is used, which can also set the ASCII-capable flag; older
        // releases use the constructor, which has no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new InputMethodSubtype.InputMethodSubtypeBuilder()
                    .setSubtypeNameResId(lang.getNameResId())
                    .setSubtypeIconResId(R.drawable.ic_ime_switcher_dark)
                    .setSubtypeLocale(lang.getLocale())
                    .setSubtypeMode("keyboard")
                    .setSubtypeExtraValue(lang.getExtraValue())
                    .setIsAuxiliary(false)
                    .setOverridesImplicitlyEnabledSubtype(true)
                    .setIsAsciiCapable(lang.isAsciiCapable())
                    .build();
        } else {
            return new InputMethodSubtype(lang.getNameResId(), R.drawable.ic_ime_switcher_dark, lang.getLocale(), "keyboard",
                    lang.getExtraValue(), false, true);
        }
    }

    /**
     * The match ignores case, and the first catalog hit wins.
     */
    public static String[] getLocaleLayouts(String locale) {
        for (Language language : LanguageCatalog.getAllLanguages()) {
            if (locale.equalsIgnoreCase(language.getLocale())) {
                return language.getLayouts();
            }
        }
        return null;
    }

    private String getBaseLanguage(String languageTag) {
        // Keeps the text before the first "-", so "hi!latin-devanagari" yields "hi!latin".
        return languageTag.split("-")[0];
    }

    /**
     * Appends the language to the group under its layout key while that group is below the limit.
     * Six languages sharing one key fill the first group with five, and the sixth starts a group
     * under its alternative key. Only a newly created group adds a subtype to subtypeCache.
     */
    private static void addToGroups(Language lang) {
        LanguageGroup group;
        if (languageGroups.containsKey(lang.getLayoutKey())) {
            // a group holds fewer than 5 languages; a full one spills over into a group under the alternative key
            if (languageGroups.get(lang.getLayoutKey()).getLanguages().size() < 5) {
                LanguageRow row = new LanguageRow(3);
                row.setLanguage(lang);
                languageGroups.get(lang.getLayoutKey()).addRow(row);
                return;
            } else {
                group = new LanguageGroup();
                LanguageRow row = new LanguageRow(3);
                row.setLanguage(lang);
                group.addRow(row);
                languageGroups.put(lang.getAltLayoutKey(), group);
            }
        } else {
            group = new LanguageGroup();
            LanguageRow row = new LanguageRow(3);
            row.setLanguage(lang);
            group.addRow(row);
            languageGroups.put(lang.getLayoutKey(), group);
        }
        subtypeCache.add(toSubtype(lang));
    }

    /**
     * When the removed language was current, the first remaining language becomes current with its
     * primary layout key; at least one language must remain in the list.
     */
    private void resetIfCurrent(Language language) {
        if (language.equals(currentLanguage)) {
            currentLanguage = addedLanguages.get(0);
            currentLayout = currentLanguage.getLayoutKey();
            savePrefs();
        }
    }

    /**
     * A tag counts only when it contains "-" and matches an entry of transliterationLocales
     * exactly.
     */
    private boolean isTransliterationLocale(String languageTag) {
        if (!languageTag.contains("-")) return false;

        for (String tag : transliterationLocales) {
            if (tag.equals(languageTag)) return true;
        }

        return false;
    }

    private static final String[] transliterationLocales = {
            "bn!latin-bengali",
            "gu!latin-gujarati",
            "hi!latin-devanagari",
            "kn!latin-kannada",
            "ml!latin-malayalam",
            "mr!latin-devanagari",
            "pa!latin-gurmukhi",
            "ta!latin-tamil",
            "te!latin-telugu",
            "ur!latin-arabic"
    };

    /**
     * Single-language selection, so the group key is blanked before both values are persisted.
     */
    private static void setCurrent(Language lang) {
        currentLanguage = lang;
        currentLayout = ""; // no multilang
        savePrefs();
    }

    private static void writePref(String localeList) {
        // Empty lists are never written, so the stored value always keeps at least one entry once
        // written.
        if (TextUtils.isEmpty(localeList)) return;
        Prefs.putString(context, "pref_language_selected", localeList);
    }

    /**
     * Rewrites the saved list without the locale; if that empties it, defaultLocale is stored so
     * the keyboard always has a language.
     */
    private void removeFromPref(Language language) {
        String localeList = readSavedLanguages();
        String[] savedLocales = localeList.split(";");
        String locale = language.getLocale();

        StringBuilder res = new StringBuilder();

        for (String savedLocale : savedLocales) {
            if (!locale.equals(savedLocale)) {
                res.append(savedLocale).append(";");
            }
        }

        localeList = res.toString();

        if (TextUtils.isEmpty(localeList)) {
            localeList = defaultLocale;
        }
        AppLog.log("xthkb", "VertexInputMethodManager.removeLocale() localeList = " + localeList);
        writePref(localeList);

        // The loaded keyboard still uses the removed locale, so it is reloaded.
        if (locale.equals(KeyboardState.getLoadedLocale())) {
            KeyboardState.reload();
        }
    }

    /**
     * In multi-typing mode the group is restored from the saved layout key, falling back to the
     * first added language's group. Otherwise the current language is kept, or the first added
     * language is taken if none is set.
     */
    private static void restoreCurrent() {
        if (multiTyping) {
            String currentLayout = Prefs.getString(context, "pref_current_layout", "");

            if (!languageGroups.containsKey(currentLayout)) {
                selectGroup(languageGroups.get(addedLanguages.get(0).getLayoutKey()));
            } else {
                selectGroup(languageGroups.get(currentLayout));
            }
        } else {
            if (currentLanguage == null) {
                currentLanguage = addedLanguages.get(0);
            }
            setCurrent(currentLanguage);
        }
    }

    /**
     * For a device set to French in France, languageCode is "fr" and candidate is "fr_FR"; the
     * scan takes the first catalog locale that starts with "fr" and equals either string. No match
     * leaves the default unchanged.
     */
    private static void detectDefaultLocale() {
        String languageCode = Locale.getDefault().getLanguage();
        String candidate = languageCode + "_" + Locale.getDefault().getCountry();
        if (defaultLocale.equals(languageCode) || defaultLocale.equals(candidate)) return;
        for (Language language : LanguageCatalog.getAllLanguages()) {
            if (language.getLocale().startsWith(languageCode)) {
                if (language.getLocale().equals(languageCode)) {
                    defaultLocale = languageCode;
                    break;
                }
                if (language.getLocale().equals(candidate)) {
                    defaultLocale = candidate;
                    break;
                }
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls do not both run the lazy load.
     */
    public static synchronized LanguageManager getInstance() {
        if (context == null) {
            throw new RuntimeException("Missing context. Do you forget to call Agent.init() ?");
        }
        if (addedLanguages.size() == 0) {
            load(); // lazy load
        }
        return INSTANCE;
    }

    /**
     * All four collections are cleared first, so repeated loads never duplicate entries.
     */
    public static void load() {
        addedLanguages.clear();
        addedSubtypes.clear();
        languageGroups.clear();
        subtypeCache.clear();

        detectDefaultLocale();
        String localeList = readSavedLanguages();
        String[] langSelected = localeList.split(";");

        // The saved current subtype falls back to defaultLocale, which detectDefaultLocale() has
        // just updated.
        String currentSubLang = Prefs.getString(context, "pref_current_subtype", defaultLocale);
        boolean currentDetected = false;

        // Saved locales are matched without regard to case and added in saved order; a locale that
        // is not in the catalog is skipped. The current language is taken from the first catalog
        // entry seen that matches the saved subtype.
        for (String savedLocale : langSelected) {
            for (Language language : LanguageCatalog.getAllLanguages()) {
                String localeId = language.getLocale();
                if (!currentDetected) {
                    if (currentSubLang.equalsIgnoreCase(localeId)) {
                        currentLanguage = language;
                        currentDetected = true;
                    }
                }
                if (savedLocale.equalsIgnoreCase(localeId)) {
                    addedLanguages.add(language);
                    addedSubtypes.add(toSubtype(language));
                    break;
                }
            }
        }
        for (Language language : addedLanguages) {
            addToGroups(language);
        }
        // Multi-typing is on unless it was turned off in preferences; KeyboardState is told before
        // the selection is restored.
        multiTyping = Prefs.getBoolean(context, "pref_multi_typing", true);
        KeyboardState.setMultiTyping(multiTyping);
        restoreCurrent();
    }

    /**
     * Flips the mode, persists it and restores the selection that fits the new mode.
     */
    public static void toggleMultiTyping() {
        multiTyping = !multiTyping;
        KeyboardState.setMultiTyping(multiTyping);
        Prefs.putBoolean(context, "pref_multi_typing", multiTyping);
        restoreCurrent();
    }

    /**
     * When nothing is saved, defaultLocale is written back so later reads see the same list.
     */
    private static String readSavedLanguages() {
        String localeList = Prefs.getString(context, "pref_language_selected", "");
        if (TextUtils.isEmpty(localeList)) {
            localeList = defaultLocale;
            writePref(localeList); // store to disk
        }
        AppLog.log("xthkb", "VertexInputMethodManager.getAddedLangFromDisk() localeList = " + localeList);
        return localeList;
    }

    /**
     * Rebuilt when empty or when its size differs from the group count; a rebuild takes each
     * group's first language in HashMap key order, so that order is not defined.
     */
    private List<InputMethodSubtype> getGroupSubtypes() {
        if (subtypeCache.size() == 0 || subtypeCache.size() != languageGroups.size()) {
            subtypeCache.clear();
            for (String key : languageGroups.keySet()) {
                Language language = languageGroups.get(key).getLanguages().get(0);
                subtypeCache.add(toSubtype(language));
            }
        }
        return subtypeCache;
    }

    /**
     * Filled from addedLanguages only when empty; the mutators clear it to force this rebuild.
     */
    private List<InputMethodSubtype> getSubtypeList() {
        if (addedSubtypes.size() == 0) {
            for (Language language : addedLanguages) {
                addedSubtypes.add(toSubtype(language));
            }
        }
        return addedSubtypes;
    }

    private static void savePrefs() {
        Prefs.putString(context, "pref_current_subtype", currentLanguage.getLocale());
        Prefs.putString(context, "pref_current_layout", currentLayout);
    }

    /**
     * Reads the cache directly, so it is filled only after load() or after getSubtypes() has been
     * called in single-language mode.
     */
    public InputMethodSubtype getSubtype(int index) {
        return addedSubtypes.get(index);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * from and to are positions in the list; to refers to the list after the language has been
     * taken out.
     */
    public void moveLanguage(int from, int to) {
        Language moved = addedLanguages.get(from);
        if (moved == null) return;
        Language current = currentLanguage;
        String layout = currentLayout;
        // Removal can reset the current language, so the previous selection was saved above.
        removeLanguage(moved);
        insertLanguage(moved, to);
        // removing it made another language current: a moved language stays current
        if (moved.equals(current)) {
            currentLanguage = current;
            currentLayout = layout;
            savePrefs();
        }
    }

    /**
     * The Language is built from the subtype rather than taken from the catalog. In multi-typing
     * mode the group key becomes its primary layout key.
     */
    public void setSubtype(InputMethodSubtype subtype) {
        currentLanguage = fromSubtype(subtype);
        currentLayout = "";
        if (multiTyping) currentLayout = currentLanguage.getLayoutKey();
        savePrefs();
        KeyboardState.reload();
        KeyboardTrace.onSubtypeChangeEvent(getCurrentLocales());
        for (LanguageChangeListener listener : listeners) {
            listener.onSubtypeChanged(getCurrentSubtype());
        }
    }

    public void setLanguage(Language language) {
        insertLanguage(language, 0);
    }

    /**
     * The layout's charset must be supported by the language; the two preferences remember the
     * charset for this locale and the layout for that charset, and load() then rebuilds everything
     * with them.
     */
    public void setLanguageLayout(Language lang, String layout) {
        if (lang == null) return;

        String charset = LocaleCharsetResolver.getInstance().getCharset(layout);

        if (!lang.supportsCharset(charset)) return;

        Prefs.putString(context, "pref_locale_charset_" + lang.getLocale(), charset);
        Prefs.putString(context, "pref_layout_set_" + charset, layout);
        load();
    }

    public void setSelection(LanguageRow row) {
        // Type 1 marks a group row, whose whole group is selected; any other row selects its
        // single language.
        if (row.getType() == 1) {
            selectGroup(row.getLanguageGroup());
        } else {
            setCurrent(row.getLanguage());
        }
        KeyboardState.reload();
        KeyboardTrace.onSubtypeChangeEvent(getCurrentLocales());
        for (LanguageChangeListener listener : listeners) {
            listener.onSubtypeChanged(getCurrentSubtype());
        }
    }

    /**
     * For a group row, the charset check uses the group's first language.
     */
    public void setSelectionLayout(LanguageRow row, String layout) {
        if (row == null) return;

        Language lang;
        if (row.getType() == 1) {
            lang = row.getLanguageGroup().getLanguages().get(0);
        } else {
            lang = row.getLanguage();
        }

        String charset = LocaleCharsetResolver.getInstance().getCharset(layout);

        if (!lang.supportsCharset(charset)) return;

        Prefs.putString(context, "pref_locale_charset_" + lang.getLocale(), charset);
        Prefs.putString(context, "pref_layout_set_" + charset, layout);
        // The selection is persisted before load(), so restoreCurrent() inside load() brings back
        // this row and not the earlier one.
        setSelection(row);
        load();
    }

    public void addListener(LanguageChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Does nothing when the locale is already added or has no exact match in the catalog;
     * otherwise the language is inserted at the front.
     */
    public void setLanguageByLocale(String locale) {
        if (containsLocale(locale)) return;
        for (Language language : LanguageCatalog.getAllLanguages()) {
            if (language.getLocale().equals(locale)) {
                setLanguage(language);
                break;
            }
        }
    }

    public void setExtraSubtypes(InputMethodSubtype[] extraSubtypes) {
    }

    /**
     * Returns false for a null list and true at the first locale already added.
     */
    public boolean containsAnyLocale(List<String> localeIds) {
        if (localeIds == null) return false;
        for (String localeId : localeIds) {
            if (containsLocale(localeId)) {
                return true;
            }
        }
        return false;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 设置选中所有语言
     */
    public void setLanguageGroups(List<LanguageRow> list) {

        subtypeCache.clear();
        addedSubtypes.clear();
        addedLanguages.clear();

        for (LanguageRow row: list) {
            addedLanguages.addAll(row.getLanguageGroup().getLanguages());
        }
        saveLanguages(addedLanguages);
    }

    public boolean containsLanguage(Language language) {
        return addedLanguages.contains(language);
    }

    /**
     * Uses an exact, case-sensitive comparison, unlike load(), which ignores case.
     */
    public boolean containsLocale(String locale) {
        for (Language lang : addedLanguages) {
            if (lang.getLocale().equals(locale)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" when the locale is not in the catalog.
     */
    public String getLayoutKey(String localeId) {
        for (Language language : LanguageCatalog.getAllLanguages()) {
            if (localeId.equalsIgnoreCase(language.getLocale())) {
                return language.getLayoutKey();
            }
        }
        return "";
    }

    /**
     * In multi-typing mode this returns every locale of the selected group, or an empty list if
     * that group is gone. Otherwise it returns the current locale, plus its base part when it is a
     * transliteration locale.
     */
    public List<String> getCurrentLocales() {
        List<String> list = new ArrayList<>();
        if (isMultiTyping()) {
            LanguageGroup languageGroup = languageGroups.get(currentLayout);
            if (languageGroup == null) return list;
            for (Language item : languageGroup.getLanguages()) {
                list.add(item.getLocale());
            }
        } else {
            list.add(currentLanguage.getLocale());
            if (isTransliterationLocale(currentLanguage.getLocale())) {
                list.add(getBaseLanguage(currentLanguage.getLocale()));
            }
        }
        return list;
    }

    /**
     * Same as setSubtype() except that the keyboard is not reloaded here.
     */
    public void setCurrentLanguage(Language language) {
        currentLanguage = language;
        currentLayout = "";
        if (multiTyping) currentLayout = currentLanguage.getLayoutKey();
        savePrefs();
        KeyboardTrace.onSubtypeChangeEvent(getCurrentLocales());
        for (LanguageChangeListener listener : listeners) {
            listener.onSubtypeChanged(getCurrentSubtype());
        }
    }

    /**
     * Both caches are cleared even when the list is empty. Only one group is dropped, found from
     * the first language's alternative key or else its primary key, so callers pass languages of
     * one group.
     */
    public void removeLanguages(List<Language> languages) {
        subtypeCache.clear();
        addedSubtypes.clear();

        if (languages.size() == 0) {
            return;
        }
        addedLanguages.removeAll(languages);
        if (languageGroups.containsKey(languages.get(0).getAltLayoutKey())) {
            languageGroups.remove(languages.get(0).getAltLayoutKey());
        } else {
            languageGroups.remove(languages.get(0).getLayoutKey());
        }
        for (Language language : languages) {
            removeFromPref(language);
            resetIfCurrent(language);
        }
    }

    public Language getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * The alternative-key group is checked first; a group left with no rows is removed from the
     * map.
     */
    public void removeLanguage(Language language) {
        subtypeCache.clear();
        addedSubtypes.clear();
        addedLanguages.remove(language);
        if (languageGroups.containsKey(language.getAltLayoutKey())) {
            languageGroups.get(language.getAltLayoutKey()).removeLanguage(language);
            if (languageGroups.get(language.getAltLayoutKey()).getRows().size() == 0) {
                languageGroups.remove(language.getAltLayoutKey());
            }
        } else if (languageGroups.containsKey(language.getLayoutKey())) {
            languageGroups.get(language.getLayoutKey()).removeLanguage(language);
            if (languageGroups.get(language.getLayoutKey()).getRows().size() == 0) {
                languageGroups.remove(language.getLayoutKey());
            }
        }
        removeFromPref(language);
        resetIfCurrent(language);
    }

    /**
     * Adds the language at the front of the list unless it is there already, then makes it current.
     */
    public void selectLocale(String locale) {
        if (TextUtils.isEmpty(locale)) return;
        for (Language language : LanguageCatalog.getAllLanguages()) {
            if (language.getLocale().equals(locale)) {
                if (!containsLanguage(language)) setLanguage(language);
                break;
            }
        }
        // A second scan is needed because setLanguage() may have just changed the list; selecting
        // also persists and notifies.
        for (Language language : LanguageCatalog.getAllLanguages()) {
            if (language.getLocale().equals(locale)) {
                setCurrentLanguage(language);
                break;
            }
        }
    }

    /**
     * A new subtype is built on every call from the current language.
     */
    public InputMethodSubtype getCurrentSubtype() {
        return toSubtype(currentLanguage);
    }

    /**
     * Multi-typing gives one subtype per group; otherwise it gives one per added language.
     */
    public List<InputMethodSubtype> getSubtypes() {
        if (multiTyping) {
            return getGroupSubtypes();
        } else {
            return getSubtypeList();
        }
    }

    public Map<String, LanguageGroup> getGroups() {
        return languageGroups;
    }

    public List<Language> getLanguages() {
        return addedLanguages;
    }

    /**
     * The catalog languages not added yet, in catalog order.
     */
    public List<Language> getAvailableLanguages() {
        List<Language> available = new ArrayList<>(LanguageCatalog.getAllLanguages());
        available.removeAll(addedLanguages);
        return available;
    }

    public List<Language> getAllLanguages() {
        return LanguageCatalog.getAllLanguages();
    }

    /**
     * Subtracts the extra subtypes from the added subtype count when an array is set.
     */
    public int getExtraCount() {
        int res = addedSubtypes.size();
        if (extraSubtypes != null) {
            res -= extraSubtypes.length;
        }
        return res;
    }

    public boolean isChineseCurrent() {
        if (currentLanguage == null) return false;
        return "zh_CN".equals(currentLanguage.getLocale());
    }

    /**
     * Multi-typing mode never reports transliteration, even when the current locale is one.
     */
    public boolean isTransliterationCurrent() {
        if (multiTyping) return false;

        if (currentLanguage == null) return false;

        for (String tag : transliterationLocales) {
            if (tag.equals(currentLanguage.getLocale())) return true;
        }

        return false;
    }

    public boolean isTelexCurrent() {
        if (currentLanguage == null) return false;
        return "vi_TELEX".equals(currentLanguage.getLocale());
    }

    public boolean isMultiTyping() {
        return multiTyping;
    }

    /**
     * Looks only at the selected group, keyed by currentLayout.
     */
    public boolean hasTelexInGroup() {
        if (!multiTyping) return false;

        LanguageGroup group = languageGroups.get(currentLayout);

        for (Language language : group.getLanguages()) {
            if ("vi_TELEX".equals(language.getLocale()))
                return true;
        }
        return false;
    }

    /**
     * Multi-typing gives groups separated by ";" with their locales joined by "~", such as
     * "en_US~fr_FR;ru_RU". Single mode gives one entry per language and adds the base part after a
     * transliteration locale, such as "hi!latin-devanagari;hi!latin".
     */
    public String getLanguageString() {
        StringBuilder result = new StringBuilder();
        if (isMultiTyping()) {
            for (Iterator<String> iterator = languageGroups.keySet().iterator(); iterator.hasNext(); ) {
                LanguageGroup languageGroup = languageGroups.get(iterator.next());

                for (int i = 0; i < languageGroup.getLanguages().size(); i++) {
                    result.append(languageGroup.getLanguages().get(i).getLocale());
                    if (i < languageGroup.getLanguages().size() - 1) {
                        result.append("~");
                    }
                }
                result.append(";");

            }
        } else {
            for (Language language : addedLanguages) {
                result.append(language.getLocale());
                result.append(";");
                if (isTransliterationLocale(language.getLocale())) {
                    result.append(getBaseLanguage(language.getLocale())).append(";");
                }
            }
        }
        String res = result.toString();
        // A result of one character or less is replaced by defaultLocale; otherwise the trailing
        // ";" is stripped.
        if (TextUtils.isEmpty(res) || res.length() <= 1) {
            return defaultLocale;
        }
        return res.endsWith(";") ? res.substring(0, res.length() - 1) : res;

    }
}
