/*
 * Parses the emoji string arrays once, in the constructor, into per-category lists of base emoji
 * and a map from every emoji text to its variants. getPalette builds palettes lazily from those
 * lists, or, for the recent emoji, from the newline-joined preference string. It caches them per
 * category until clearKeyboardCache. Page, category and tag conversions rely on categories being
 * shown in id order, so page n is category n. The current category is held here, and onEmojiTyped
 * saves it as the category to open on.
 */
package com.zennobex.keyboardview.keyboard.emoji;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.zennobex.keyboardview.keyboard.Key;
import com.zennobex.keyboardview.keyboard.Keyboard;
import com.zennobex.keyboardview.keyboard.KeyboardLayoutSet;
import com.zennobex.keyboardview.keyboard.internal.MoreKeySpec;

import io.megaapp.keyboard.ledrgb.pro.R;
import keyboard.engine.size.KeyboardSizes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoji categories, their pages and the recent emoji. Category 0 holds the recent emoji (kept
 * in the preferences), the others the emoji of res/values/emoji.xml; each category is one page,
 * pages and tabs in the order of the categories.
 */
public final class EmojiPalettes {
    /**
     * Read in getPalette and written by EmojiPalette.save, as emoji texts joined by newlines.
     */
    static final String PREF_RECENT_KEYS = "pref_emoji_recent_keys";
    private static final String PREF_LAST_TYPED_CATEGORY = "pref_last_typed_emoji_category_id";
    /** Emoticons are typed whole: they are not split at commas into variants. */
    private static final int EMOTICONS = 4;
    /**
     * Indexed by category id. Slot 0 is unused because the recent emoji come from the preferences.
     */
    private static final int[] ARRAYS = {0, R.array.emoji_smiley_people, R.array.emoji_animals_nature,
            R.array.emoji_food_drink, R.array.emoji_emoticons};
    /**
     * ICONS and DESCRIPTIONS are also indexed by category id, so all three arrays must keep the
     * same length and order.
     */
    private static final int[] ICONS = {R.drawable.ic_emoji_recents, R.drawable.ic_emoji_smiley_people,
            R.drawable.ic_emoji_animals_nature, R.drawable.ic_emoji_food_drink, R.drawable.ic_emoji_emoticons};
    private static final int[] DESCRIPTIONS = {R.string.emoji_category_recents, R.string.emoji_category_smiley_people,
            R.string.emoji_category_animals_nature, R.string.emoji_category_food_drink,
            R.string.emoji_category_emoticons};

    public static final class CategoryProperties {
        public final int categoryId;

        CategoryProperties(int categoryId) {
            this.categoryId = categoryId;
        }
    }

    private final SharedPreferences prefs;
    private final Resources res;
    private KeyboardLayoutSet layoutSet;
    /**
     * Every category, in id order; nothing here hides one.
     */
    private final List<CategoryProperties> shownCategories = new ArrayList<>();
    /** Each category's emoji, by category id (none for the recent emoji). */
    private final List<List<String>> categoryEmoji = new ArrayList<>();
    /** Every emoji and variant, to the variants of its emoji (null for an emoji without). */
    private final Map<String, MoreKeySpec[]> variants = new HashMap<>();
    /**
     * Palettes by category id, each built on first use.
     */
    private final Map<Integer, EmojiPalette> paletteCache = new HashMap<>();
    private int currentCategoryId;

    /** attrs: the panel's attributes; the categories draw with the icons of this class. */
    public EmojiPalettes(SharedPreferences prefs, Resources res, KeyboardLayoutSet layoutSet, TypedArray attrs) {
        this.prefs = prefs;
        this.res = res;
        this.layoutSet = layoutSet;
        for (int id = 0; id < ARRAYS.length; id++) {
            shownCategories.add(new CategoryProperties(id));
            List<String> emoji = new ArrayList<>();
            for (String item : id == 0 ? new String[0] : res.getStringArray(ARRAYS[id])) {
                // An item a,b,c becomes base a with variants a, b and c. An emoticon, or an item
                // without a comma, stays one text without variants.
                String[] texts = id == EMOTICONS ? new String[]{item} : item.split(",");
                MoreKeySpec[] moreKeys = null;
                if (texts.length > 1) {
                    moreKeys = new MoreKeySpec[texts.length];
                    for (int i = 0; i < texts.length; i++) {
                        moreKeys[i] = new MoreKeySpec(texts[i]);
                    }
                }
                for (String text : texts) {
                    // Every text of the item maps to the same array, which
                    // EmojiPalette.isSameEmoji relies on. A text repeated in a later item is
                    // remapped to that item's array.
                    variants.put(text, moreKeys);
                }
                // Only the base goes on the page; the variants are reached by long press.
                emoji.add(texts[0]);
            }
            categoryEmoji.add(emoji);
        }
        // Without a saved value, the panel opens on category 1, the first after the recent emoji.
        currentCategoryId = prefs.getInt(PREF_LAST_TYPED_CATEGORY, 1);
    }

    public static String getCategoryTag(int categoryId, int pageId) {
        // E.g. category 2, page 0 gives 2_0.
        return categoryId + "_" + pageId;
    }

    public List<CategoryProperties> getShownCategories() {
        return shownCategories;
    }

    /** The key typing the emoji (or a variant), with the variants of its emoji. */
    Key getKey(String emoji) {
        // variants.get gives null for an emoji without variants, and for a recent text not found
        // among the arrays.
        return new Key(emoji, variants.get(emoji), KeyboardSizes.getKeyWidth());
    }

    /** A category has one page: pageId is always 0. */
    public EmojiPalette getPalette(int categoryId, int pageId) {
        EmojiPalette palette = paletteCache.get(categoryId);
        if (palette == null) {
            List<String> emoji = categoryEmoji.get(categoryId);
            // The recent page is read from the preferences only when it is built. save keeps that
            // string current, so a rebuild after clearKeyboardCache sees the same keys.
            if (categoryId == 0) {
                String recents = prefs.getString(PREF_RECENT_KEYS, "");
                emoji = recents.isEmpty() ? Collections.emptyList() : Arrays.asList(recents.split("\n"));
            }
            ArrayList<Key> keys = new ArrayList<>();
            for (String text : emoji) {
                keys.add(getKey(text));
            }
            // Uses the width of the layout set's first keyboard and the set's height. Only the
            // recent palette gets prefs, so only it saves.
            palette = new EmojiPalette(keys, layoutSet.getKeyboard(0).getWidth(), layoutSet.getKeyboardHeight(),
                    categoryId == 0 ? prefs : null);
            paletteCache.put(categoryId, palette);
        }
        return palette;
    }

    public int getCurrentCategoryId() {
        return currentCategoryId;
    }

    public void setCurrentCategoryId(int categoryId) {
        currentCategoryId = categoryId;
    }

    public int getPageIdFromCategoryId(int categoryId) {
        for (int page = 0; page < shownCategories.size(); page++) {
            if (shownCategories.get(page).categoryId == categoryId) {
                return page;
            }
        }
        // An id that is not shown falls back to the first page.
        return 0;
    }

    public int getCategoryIdFromPageId(int pageId) {
        return shownCategories.get(pageId).categoryId;
    }

    public int getCategoryIdFromTag(String tag) {
        // Parses the digits before the first underscore, so 2_0 gives 2; a tag without an
        // underscore throws.
        return Integer.parseInt(tag.substring(0, tag.indexOf('_')));
    }

    public int getCategoryTabIcon(int categoryId) {
        // Indexed directly, so an id outside the arrays' range throws.
        return ICONS[categoryId];
    }

    public String getCategoryDescription(int categoryId) {
        return res.getString(DESCRIPTIONS[categoryId]);
    }

    public Keyboard getKeyboardFromPageId(int pageId) {
        return getPalette(getCategoryIdFromPageId(pageId), 0);
    }

    public void setKeyboardLayoutSet(KeyboardLayoutSet layoutSet) {
        this.layoutSet = layoutSet;
    }

    /** The palettes are built again, in the size of the current layout set. */
    public void clearKeyboardCache() {
        paletteCache.clear();
    }

    /** The panel opens on the category of the emoji typed last. */
    public void onEmojiTyped() {
        // Stores whichever category is current at the call, so setCurrentCategoryId must be up to
        // date first. apply writes in the background.
        prefs.edit().putInt(PREF_LAST_TYPED_CATEGORY, currentCategoryId).apply();
    }

    /** Whether the text is an emoji, a variant or an emoticon of the panel. */
    public boolean containsEmoji(CharSequence text) {
        // containsKey is true for texts mapped to null as well, so plain emoji and emoticons
        // count, not only those with variants.
        return variants.containsKey(text.toString());
    }
}
