package com.zennobex.keyboardview.keyboard.emoji;

import android.content.Context;
import android.view.View;

/**
 * Marks the current page of an emoji category.
 */
public final class EmojiCategoryPageIndicatorView extends View {

    public EmojiCategoryPageIndicatorView(Context context) {
        super(context);
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void setColors(int foregroundColor, int backgroundColor) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void setCategoryPageSize(int size) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void setCategoryPageId(int pageId) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }
}
