/*
 * Models one catalog language whose layout set is not fixed: getLayoutSetName resolves it on each
 * call from two stored preferences. The layout key, alternate key, extra value and description are
 * all derived from that result. Identity rests only on the locale string, so equals and hashCode
 * let a Language rebuilt elsewhere be found in catalog lists and maps.
 */
package app.ime.language;

import android.content.Context;

import com.android.inputmethod.LEDKeyboardApplication;

import app.ime.common.util.Prefs;

import java.util.Arrays;
import java.util.Locale;

/**
 * A language of the catalog: its locale, its default layout and the layout sets it may use. Two
 * languages are equal when their locales are, so one rebuilt from a subtype matches the catalog's.
 */
public class Language {
    private final String locale;
    private final String layoutName;
    private final String[] layouts;
    private final boolean asciiCapable;
    private final int nameResId;

    /**
     * The subtype's extra value is not kept: getExtraValue follows the layout set chosen since.
     */
    public Language(String locale, String layoutName, String[] layouts, boolean asciiCapable, int nameResId,
            String extraValue) {
        this.locale = locale;
        this.layoutName = layoutName;
        this.layouts = layouts;
        this.asciiCapable = asciiCapable;
        this.nameResId = nameResId;
    }

    public String getLocale() {
        return locale;
    }

    public String[] getLayouts() {
        return layouts;
    }

    public int getNameResId() {
        return nameResId;
    }

    public boolean isAsciiCapable() {
        return asciiCapable;
    }

    /**
     * The layout set chosen for this language: the one stored for its charset if this language has
     * it, else its default layout. Preferences are read through the Application, as LanguageManager
     * itself reads languages while it loads.
     */
    public String getLayoutSetName() {
        Context context = LEDKeyboardApplication.getInstance();
        // Two lookups are chained: first the locale's charset, defaulting to the charset of its
        // default layout, then the layout set stored for that charset, defaulting to the default
        // layout. E.g. locale de_DE with default qwertz and layouts {qwertz, qwerty}: if the
        // charset's stored set is qwerty, that is returned; if it is azerty, which this language
        // lacks, qwertz is returned.
        String charset = Prefs.getString(context, "pref_locale_charset_" + locale,
                LocaleCharsetResolver.getInstance().getCharset(layoutName));
        String layout = Prefs.getString(context, "pref_layout_set_" + charset, layoutName);
        return layouts != null && Arrays.asList(layouts).contains(layout) ? layout : layoutName;
    }

    /** Languages typed on one layout set share a multi-typing group. */
    public String getLayoutKey() {
        return getLayoutSetName();
    }

    /** The key of the group this language opens when its layout's group is full. */
    public String getAltLayoutKey() {
        // E.g. set qwerty and locale en_US give qwerty#en_US, which no other locale shares.
        return getLayoutSetName() + "#" + locale;
    }

    public String getExtraValue() {
        // E.g. set qwerty on an ASCII-capable language gives
        // KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable, whose first entry is the key
        // SubtypeUtil.getLayoutName reads.
        return "KeyboardLayoutSet=" + getLayoutSetName() + (asciiCapable ? ",AsciiCapable" : "") + ",EmojiCapable";
    }

    public boolean supportsCharset(String charset) {
        for (String layout : layouts) {
            if (LocaleCharsetResolver.getInstance().getCharset(layout).equals(charset)) {
                return true;
            }
        }
        return false;
    }

    /** Example: "English (US)". */
    public String getDisplayName() {
        return LanguageNames.getInstance().getDisplayName(locale);
    }

    /** The name of the layout set chosen, e.g. "QWERTY". */
    public String getDescription() {
        return LanguageNames.getInstance().getDisplayName(getLayoutSetName());
    }

    /** The language's name in itself, e.g. "Deutsch". */
    public String getLocalName() {
        String[] parts = locale.split("_");
        // Any part after a second underscore is ignored. With no underscore the country is empty,
        // so only the language's own name is shown.
        Locale own = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
        return own.getDisplayName(own);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Language && locale.equals(((Language) o).locale);
    }

    @Override
    public int hashCode() {
        return locale.hashCode();
    }
}
