package com.zennobex.keyboardview.keyboard.emoji;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.zennobex.keyboardview.keyboard.internal.KeyboardParams;

/**
 * The emoji panel's sizes, as high as the keyboard it replaces.
 */
public final class EmojiLayoutHolder {
    public int keyboardHeight;
    public int pagerHeight;
    public int categoryTabHeight;
    public int functionContainerHeight;

    public EmojiLayoutHolder(Context context) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void layoutPager(ViewPager pager) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void layoutCategoryContainer(LinearLayout container) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void layoutPageIndicator(EmojiCategoryPageIndicatorView indicator) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void layoutFunctionContainer(View container) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void layoutSeparator(View separator) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public KeyboardParams getKeyboardParams() {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }
}
