/*
 * RecyclerView whose height grows with its content up to a cap. The cap starts at half the screen
 * height and can be changed with setMaxHeight.
 */
package com.zennobex.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ScreenUtils;

public class MaxHeightRecyclerView extends RecyclerView {

    private int maxHeight;

    public MaxHeightRecyclerView(Context context) {
        this(context, null);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // For example, a 1920-pixel screen gives a cap of 960.
        maxHeight = ScreenUtils.getScreenHeight(context) / 2;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's height spec is replaced entirely, so even an EXACTLY height from the parent
        // is measured as AT_MOST maxHeight.
        heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // Forces a new measure pass so the new cap applies right away.
        requestLayout();
    }

}
