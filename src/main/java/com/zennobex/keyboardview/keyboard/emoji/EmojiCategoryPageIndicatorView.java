/*
 * Paints the background colour, then a foreground bar over the current page's equal slice of the
 * width. Each setter redraws.
 */
package com.zennobex.keyboardview.keyboard.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Marks the current page of an emoji category: a bar under the page's share of the width.
 */
public final class EmojiCategoryPageIndicatorView extends View {
    private final Paint paint = new Paint();
    private int backgroundColor;
    private int pageSize = 1;
    private int pageId;

    public EmojiCategoryPageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int foregroundColor, int backgroundColor) {
        paint.setColor(foregroundColor);
        this.backgroundColor = backgroundColor;
        invalidate();
    }

    public void setCategoryPageSize(int size) {
        // At least one page, so the slice width never divides by zero.
        pageSize = Math.max(1, size);
        invalidate();
    }

    public void setCategoryPageId(int pageId) {
        this.pageId = pageId;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        // E.g. width 300 with 3 pages gives 100-pixel slices, and page 1 fills 100 to 200.
        float width = (float) getWidth() / pageSize;
        canvas.drawRect(pageId * width, 0, (pageId + 1) * width, getHeight(), paint);
    }
}
