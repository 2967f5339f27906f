/*
 * ImageView whose measured height is its measured width divided by an aspect ratio, which defaults
 * to 1.5.
 */
package com.zennobex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class VtRatioImageView extends ImageView {

    private float aspectRatio = 1.5f;

    public VtRatioImageView(Context context) {
        super(context);
    }

    public VtRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VtRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Requests a layout pass so the new ratio takes effect on the next measure.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // For example, a width of 300 with ratio 1.5 gives a height of 200; the int cast truncates
        // any fraction, and the parent's height spec is overridden.
        int height = (int) (width / aspectRatio);
        setMeasuredDimension(width, height);
    }
}
