package com.zennobex.keyboardview.keyboard.emoji;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.zennobex.keyboardview.keyboard.Key;

/**
 * One page of emoji keys a category; collects the recent emoji.
 */
public final class EmojiPagerAdapter extends PagerAdapter {

    public EmojiPagerAdapter(EmojiPalettes palettes, EmojiKeyboard.OnKeyEventListener listener, EmojiPalette recents) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    @Override
    public int getCount() {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void addRecentKey(Key key, boolean pressed) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void flushRecentKeys() {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }
}
