/*
 * Wraps one page's key list as a Keyboard and keeps it ordered and de-duplicated by emoji, with a
 * variant and its base counting as one. Every successful change writes the whole list to the
 * preferences when recentsPrefs is set.
 */
package com.zennobex.keyboardview.keyboard.emoji;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zennobex.keyboardview.keyboard.Key;
import com.zennobex.keyboardview.keyboard.Keyboard;
import com.zennobex.keyboardview.keyboard.KeyboardId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The keys of one emoji page. The recent emoji's page is saved to the preferences at each change,
 * newest first, at most MAX_RECENT_KEYS.
 */
public final class EmojiPalette extends Keyboard {
    /**
     * The emoji pages' mode, beside KeyboardId's: the keyboard state acts on the letter and symbol
     * modes only, so typing an emoji leaves the panel shown.
     */
    private static final int MODE = 31;
    private static final int MAX_RECENT_KEYS = 32;

    private final List<Key> keys;
    /** The preferences the recent emoji are saved to; null for the other pages. */
    private final SharedPreferences recentsPrefs;

    /** keys: the page's keys, the list getSortedKeys shows and addKey changes. */
    EmojiPalette(ArrayList<Key> keys, int width, int height, SharedPreferences recentsPrefs) {
        super(new KeyboardId("emoji", MODE), keys, width, height);
        // The same list object given to Keyboard's constructor; addKey and addKeyFirst change it
        // in place.
        this.keys = keys;
        this.recentsPrefs = recentsPrefs;
    }

    /** Adds the key first, unless the page holds its emoji already (a variant counts as its emoji). */
    public void addKey(Key key) {
        for (Key held : keys) {
            // An emoji already held stays where it is; only addKeyFirst moves it.
            if (isSameEmoji(held, key)) {
                return;
            }
        }
        keys.add(0, key);
        if (keys.size() > MAX_RECENT_KEYS) {
            // The size can reach at most MAX_RECENT_KEYS + 1 here, so removing index 32 drops the
            // oldest key.
            keys.remove(MAX_RECENT_KEYS);
        }
        save();
    }

    /** Puts the key first, in the place of its emoji if the page holds it. */
    void addKeyFirst(Key key) {
        for (Iterator<Key> it = keys.iterator(); it.hasNext(); ) {
            // The iterator's remove avoids a ConcurrentModificationException. Afterwards addKey
            // finds no match, so the key always lands first.
            if (isSameEmoji(it.next(), key)) {
                it.remove();
            }
        }
        addKey(key);
    }

    private static boolean isSameEmoji(Key a, Key b) {
        return a.getEmojiOutputText().equals(b.getEmojiOutputText())
                || a.getEmojiMoreKeys() != null && a.getEmojiMoreKeys() == b.getEmojiMoreKeys();
    }

    private void save() {
        if (recentsPrefs == null) {
            return;
        }
        List<String> texts = new ArrayList<>();
        for (Key key : keys) {
            texts.add(key.getEmojiOutputText());
        }
        // The newline join matches the split in EmojiPalettes.getPalette, and apply writes in the
        // background.
        recentsPrefs.edit().putString(EmojiPalettes.PREF_RECENT_KEYS, TextUtils.join("\n", texts)).apply();
    }
}
