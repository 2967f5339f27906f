package com.zennobex.keyboardview.keyboard.emoji;

import com.zennobex.keyboardview.keyboard.Key;

import java.util.List;

/**
 * The keys of one emoji page.
 */
public final class EmojiPalette {

    public List<Key> getSortedKeys() {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void addKey(Key key) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }
}
