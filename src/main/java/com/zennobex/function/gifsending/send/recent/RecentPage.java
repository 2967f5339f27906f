package com.zennobex.function.gifsending.send.recent;

import android.content.Context;
import android.util.AttributeSet;

import app.gif.picker.GifPickerView;

/**
 * View for displaying recently sent GIFs.
 */
public final class RecentPage extends GifPickerView {
    /**
     * Two-argument constructor so the page can be inflated from XML.
     */
    public RecentPage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
