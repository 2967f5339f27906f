/*
 * Image view whose measured height is its measured width divided by an aspect ratio, which starts
 * at 1.5.
 */
package com.zennobex.function.gifsending.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class GifSendingImageView extends ImageView {
    
    private float aspectRatio = 1.5f;
    public GifSendingImageView(Context context) {
        super(context);
    }

    public GifSendingImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public GifSendingImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows the measured width at the configured aspect ratio
        int width = getMeasuredWidth();
        // For example, a width of 300 at ratio 1.5 gives 200, while 301 gives 200.67, which the
        // int cast truncates to 200.
        int height = (int)(width/aspectRatio);
        setMeasuredDimension(width,height);
    }

    public final void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // A new layout pass is requested so the changed ratio is applied at the next measure.
        requestLayout();
    }
}
