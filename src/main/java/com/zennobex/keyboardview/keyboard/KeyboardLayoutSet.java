/*
 * Builds and caches the keyboards for one editor. The Builder collects size, offsets, padding, the
 * split option and the flags. build() then picks a layout from the editor's input class and loads
 * mode 0 at once to record the keyboard's height. getKeyboard(mode) looks up a static cache shared
 * by all sets, keyed on the name, layout, mode and every Builder value. load parses the XML rows
 * into unplaced Keys, with widths in hundredths of a key width, and layout turns those into pixel
 * positions.
 */
package com.zennobex.keyboardview.keyboard;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.zennobex.inputmethod.latin.settings.Settings;
import com.zennobex.inputmethod.latin.utils.StringUtils;

import app.ime.language.Language;
import app.ime.language.LanguageManager;

import io.megaapp.keyboard.ledrgb.pro.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The keyboards for one editor, one per mode (see KeyboardId), built from the layouts in res/xml:
 * text fields get the current language's layout set (kbd_&lt;layout&gt;, QWERTY when it has none of its
 * own), number and date fields the number pad, phone fields the phone pad; modes 5 and up the
 * symbols. Built keyboards are kept in one cache until clearCache.
 */
public final class KeyboardLayoutSet {
    /**
     * Static, so sets with identical parameters share keyboards. Entries are never evicted until
     * clearCache.
     */
    private static final Map<String, Keyboard> CACHE = new HashMap<>();
    /** Width of the split keyboard's middle gap, in key widths. */
    private static final int SPLIT_GAP = 2;

    private final Context context;
    private final String name;
    private final int layoutResId;
    private final boolean letters;
    /**
     * params is the Builder itself, so setter calls made on it after build change both the cache
     * key and the layout of keyboards built later.
     */
    private final Builder params;
    /**
     * Set by build from the mode 0 keyboard's height. setKeyboardHeight overrides it without
     * rebuilding anything.
     */
    private int keyboardHeight;

    private KeyboardLayoutSet(Context context, String name, int layoutResId, boolean letters, Builder params) {
        this.context = context;
        this.name = name;
        this.layoutResId = layoutResId;
        this.letters = letters;
        this.params = params;
    }

    /** Drops every built keyboard: the next ones follow the current theme and settings. */
    public static void clearCache() {
        CACHE.clear();
    }

    public Keyboard getKeyboard(int mode) {
        // Joins every input of load and layout with '/' separators. Two sets that differ in any
        // size, offset, option or flag therefore never share a keyboard.
        String key = name + '/' + layoutResId + '/' + mode + '/' + params.width + '/' + params.height + '/'
                + params.left + '/' + params.right + '/' + params.top + '/' + params.bottom + '/'
                + params.options + '/' + params.flags;
        Keyboard keyboard = CACHE.get(key);
        if (keyboard == null) {
            // A failed load throws LoadException before put, so nothing is cached for that key and
            // the next call tries again.
            keyboard = load(mode);
            CACHE.put(key, keyboard);
        }
        return keyboard;
    }

    /** The layout's resource id. */
    public int getId() {
        return layoutResId;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    private Keyboard load(int mode) {
        // Modes 1 to 4 all print uppercase letters. The shift key's label at the -1 check below is
        // what tells the one-shot modes from the locked ones.
        boolean shifted = mode >= 1 && mode <= 4;
        // Modes 4 and below use the set's own layout and mode 6 the shifted symbols. Every other
        // mode (5, 27 to 30 and any unknown value) gets the plain symbols layout.
        int resId = mode <= 4 ? layoutResId : mode == 6 ? R.xml.kbd_symbols_shift : R.xml.kbd_symbols;
        List<List<Key>> rows = new ArrayList<>();
        boolean deformable = false;
        // Only letter sets add the digit row, and only in letter modes. It is added before
        // parsing, so it becomes the top row, above every Row of the XML.
        if (letters && mode <= 4 && (params.flags & Settings.FLAG_NUMBER_ROW) != 0) {
            rows.add(specs("1234567890"));
        }
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // A Row element opens a new row and then falls through to the attribute checks
                // below. A keys attribute on the Row itself therefore fills that row in one go.
                if ("Row".equals(parser.getName())) {
                    rows.add(new ArrayList<>());
                } else if (!"Key".equals(parser.getName())) {
                    continue;
                }
                // Keys always join the most recently added row.
                List<Key> row = rows.get(rows.size() - 1);
                String keys = parser.getAttributeValue(null, "keys");
                if (keys != null) {
                    // Each code point of keys becomes one single-width Key, and shifted modes
                    // uppercase them first: "qwe" becomes Q, W, E.
                    row.addAll(specs(shifted ? upperCase(keys) : keys));
                } else if (parser.getAttributeValue(null, "consonants") != null
                        || parser.getAttributeValue(null, "suffixLabel") != null) {
                    row.add(deformableKey(parser));
                    deformable = true;
                } else if ("Key".equals(parser.getName())) {
                    // code defaults to 0. A malformed number throws NumberFormatException, which
                    // the catch below turns into LoadException.
                    int code = (int) number(parser, "code", 0);
                    int labelRes = parser.getAttributeResourceValue(null, "label", 0);
                    // The label may be a string resource reference or literal text.
                    // getAttributeResourceValue returns the default 0 for literal text, so the raw
                    // value is used instead.
                    String label = labelRes != 0 ? context.getString(labelRes) : parser.getAttributeValue(null, "label");
                    // A key with code -1 shows ⬆ in modes 1 and 2 and ⇪ in modes 3 and 4. In mode
                    // 0 it keeps the layout's label.
                    if (code == -1 && shifted) {
                        label = mode >= 3 ? "⇪" : "⬆";
                    }
                    float width = number(parser, "width", 1);
                    // The width is in key widths and is stored times 100 as an int, so width="1.5"
                    // becomes 150. This lets layout sum rows in integers.
                    row.add(new Key(code, label == null ? "" : label, 0, 0, Math.round(width * 100), 0));
                }
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            // Parser, I/O and number failures all surface as one unchecked LoadException naming
            // the resource id.
            throw new LoadException("layout " + resId + ": " + e, e);
        }
        // The id is deformable when at least one deformable key was read in this mode's layout.
        return layout(new KeyboardId(name, mode, deformable), rows);
    }

    /**
     * A key whose label follows the typed text: consonants="consonant,label,..." shows the label of
     * the last typed character; defaultLabel and suffixLabel show the typed text's tail matching one
     * of its suffixes (Keyboard.updateKeyboardDeformableKeyAndDeformableMoreKey), else the default.
     */
    private Key deformableKey(XmlResourceParser parser) {
        String table = parser.getAttributeValue(null, "consonants");
        if (table != null) {
            return new DeformableKey(context, table, null, null, null, null);
        }
        // Without a consonant table, the key takes the defaultLabel and suffixLabel attributes.
        // Either one may be absent and is then passed as null.
        return new DeformableKey(context, parser.getAttributeValue(null, "defaultLabel"),
                parser.getAttributeValue(null, "suffixLabel"), null, null, null, null);
    }

    /** The layouts' attributes are kept as written: numbers are read from their text. */
    private static float number(XmlResourceParser parser, String name, float defaultValue) {
        String value = parser.getAttributeValue(null, name);
        // Float.parseFloat throws NumberFormatException on malformed text, which load turns into
        // LoadException.
        return value == null ? defaultValue : Float.parseFloat(value);
    }

    private static String upperCase(String keys) {
        StringBuilder upper = new StringBuilder();
        // Works per code point, so characters outside the BMP stay whole.
        // Character.toUpperCase(int) maps one code point to one, so the key count never changes.
        keys.codePoints().forEach(c -> upper.appendCodePoint(Character.toUpperCase(c)));
        return upper.toString();
    }

    /** One key a character, one key width each (widths are kept in hundredths until the layout). */
    private static List<Key> specs(String keys) {
        List<Key> row = new ArrayList<>();
        // Each key gets its code point as code and as a one-character label, at position 0,0 with
        // height 0 until layout places it.
        keys.codePoints().forEach(c -> row.add(new Key(c, StringUtils.newSingleCodePointString(c), 0, 0, 100, 0)));
        return row;
    }

    /**
     * Places the rows: each key as wide as its share of the widest row, shorter rows centred, the
     * split keyboard's right half behind a gap.
     */
    private Keyboard layout(KeyboardId id, List<List<Key>> rows) {
        // units ends as the widest row's width in hundredths, and every row is scaled against it.
        int units = 0;
        for (List<Key> row : rows) {
            units = Math.max(units, width(row));
        }
        // Split option 1 adds SPLIT_GAP key widths in the same hundredths, which is 200. Any other
        // option value adds no gap.
        int gap = params.options == 1 ? SPLIT_GAP * 100 : 0;
        // Pixels per hundredth. Example: width 1080, no padding and a widest row of ten keys (1000
        // units) give 1.08, so a key is 108 px. Split, the same row gives 1080 / 1200 = 0.9, so
        // keys are 90 px and the gap 180 px.
        float unit = (float) (params.width - params.left - params.right) / (units + gap);
        // With a height set, rows share the inner height equally and integer division drops the
        // remainder: 600 px over 4 rows gives 150 px each. With height 0 or less, each row takes
        // config_key_height.
        int rowHeight = params.height > 0 ? (params.height - params.top - params.bottom) / rows.size()
                : context.getResources().getDimensionPixelSize(R.dimen.config_key_height);
        List<Key> keys = new ArrayList<>();
        int y = params.top;
        for (List<Key> row : rows) {
            int rowUnits = width(row);
            // Shorter rows are centred by starting half their missing width in. A 900-unit row in
            // a 1000-unit keyboard at 1.08 px per unit starts at left + 54 px.
            float x = params.left + (units - rowUnits) * unit / 2;
            int done = 0;
            boolean beforeGap = gap > 0;
            for (Key spec : row) {
                // The gap goes in before the first key that starts at or past the row's middle. In
                // a ten-key row it comes before the sixth key, since 500 * 2 >= 1000.
                if (beforeGap && done * 2 >= rowUnits) {
                    x += gap * unit;
                    beforeGap = false;
                }
                // Each key's left and right edges are rounded from the running float x. Adjacent
                // keys therefore share edges, with no gaps or overlap from rounding.
                int left = Math.round(x);
                // The width in hundredths is read before place is given the pixel width.
                int keyUnits = spec.getWidth();
                x += keyUnits * unit;
                spec.place(left, y, Math.round(x) - left, rowHeight);
                keys.add(spec);
                done += keyUnits;
            }
            y += rowHeight;
        }
        // The height is the top offset plus all rows plus the bottom offset. The width is the full
        // params.width, padding included.
        return new Keyboard(id, keys, params.width, y + params.bottom);
    }

    private static int width(List<Key> row) {
        int width = 0;
        for (Key key : row) {
            width += key.getWidth();
        }
        return width;
    }

    /** A layout that does not read; the keyboard keeps the one it has. */
    public static class LoadException extends RuntimeException {
        public final String message;

        LoadException(String message, Throwable cause) {
            super(message, cause);
            this.message = message;
        }
    }

    /**
     * Collects what a layout set depends on: the editor, the keyboard's size and offsets, the split
     * (options 1) and the flags of Settings.
     */
    public static final class Builder {
        private final Context context;
        private final EditorInfo editorInfo;
        /**
         * All sizes are pixels, and unset values stay 0, so keys sit flush with the edges.
         */
        private int width;
        private int height;
        private int top;
        private int bottom;
        private int left;
        private int right;
        /**
         * Only 1 (split) changes the layout. Any value still forms part of the cache key.
         */
        private int options;
        /**
         * load reads only FLAG_NUMBER_ROW, but every flag forms part of the cache key.
         */
        private int flags;

        /** editorInfo null: the letters of the current language (the emoji panel's set). */
        public Builder(Context context, EditorInfo editorInfo) {
            this.context = context;
            this.editorInfo = editorInfo;
        }

        /** height 0: each row takes the key height. */
        public void setKeyboardSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setKeyboardOffset(int top, int bottom) {
            this.top = top;
            this.bottom = bottom;
        }

        public void setHorizontalPadding(int left, int right) {
            this.left = left;
            this.right = right;
        }

        public void setOptions(int options) {
            this.options = options;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        /** The layouts have one form for every kind of input. */
        public void setInputKind(int inputKind) {
        }

        /** The strip sits above the keys in every layout, so there is no compact form. */
        public void setCompactLayout(boolean compactLayout) {
        }

        public void setSuggestionsAllowed(boolean suggestionsAllowed) {
        }

        /** Letter keys take their width from the layout. */
        public void setKeyWidth(int keyWidth) {
        }

        /** A preview keyboard is built like the typing one. */
        public void setIsPreview(boolean isPreview) {
        }

        public KeyboardLayoutSet build() {
            // No editor counts as a text field. Number and date classes get the number pad and
            // phone the phone pad; text and any other class get the current language's letters.
            int inputClass = editorInfo == null ? InputType.TYPE_CLASS_TEXT
                    : editorInfo.inputType & InputType.TYPE_MASK_CLASS;
            KeyboardLayoutSet set;
            if (inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_DATETIME) {
                set = new KeyboardLayoutSet(context, "number", R.xml.kbd_number, false, this);
            } else if (inputClass == InputType.TYPE_CLASS_PHONE) {
                set = new KeyboardLayoutSet(context, "phone", R.xml.kbd_phone, false, this);
            } else {
                Language language = LanguageManager.getInstance().getCurrentLanguage();
                // Looks up res/xml/kbd_<layoutSetName> by name. getIdentifier returns 0 when no
                // such resource exists, which falls back to QWERTY.
                int resId = context.getResources().getIdentifier("kbd_" + language.getLayoutSetName(), "xml",
                        context.getPackageName());
                // The locale becomes the set's name and so enters the cache key.
                set = new KeyboardLayoutSet(context, language.getLocale(), resId != 0 ? resId : R.xml.kbd_qwerty,
                        true, this);
                // Records the locale just loaded. Number and phone sets leave the recorded locale
                // as it was.
                app.ime.language.KeyboardState.setLoadedLocale(language.getLocale());
            }
            // Loads (or fetches from the cache) mode 0 right away. A broken layout therefore
            // throws from build, and keyboardHeight is known before any other mode is asked for.
            set.keyboardHeight = set.getKeyboard(0).getHeight();
            return set;
        }
    }
}
