package com.zennobex.keyboardview.keyboard.emoji;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.zennobex.keyboardview.keyboard.Keyboard;
import com.zennobex.keyboardview.keyboard.KeyboardLayoutSet;

import java.util.List;

/**
 * The emoji categories, their pages and the recent emoji.
 */
public final class EmojiPalettes {

    public static final class CategoryProperties {
        public final int categoryId;

        CategoryProperties(int categoryId) {
            this.categoryId = categoryId;
        }
    }

    public EmojiPalettes(SharedPreferences prefs, Resources res, KeyboardLayoutSet layoutSet, TypedArray attrs) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public static String getCategoryTag(int categoryId, int pageId) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public List<CategoryProperties> getShownCategories() {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public EmojiPalette getPalette(int categoryId, int pageId) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public int getCurrentCategoryId() {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void setCurrentCategoryId(int categoryId) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public int getPageIdFromCategoryId(int categoryId) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public int getCategoryIdFromPageId(int pageId) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public int getCategoryIdFromTag(String tag) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public int getCategoryTabIcon(int categoryId) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public String getCategoryDescription(int categoryId) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public Keyboard getKeyboardFromPageId(int pageId) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void setKeyboardLayoutSet(KeyboardLayoutSet layoutSet) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void clearKeyboardCache() {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void onEmojiTyped() {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public boolean containsEmoji(CharSequence text) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }
}
