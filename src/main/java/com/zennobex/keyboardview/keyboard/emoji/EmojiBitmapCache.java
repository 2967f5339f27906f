/*
 * A single shared, static list of bitmaps; the private constructor keeps the class from being
 * instantiated.
 */
package com.zennobex.keyboardview.keyboard.emoji;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the bitmaps the emoji pages draw; the panel recycles and clears them when it is hidden.
 */
public final class EmojiBitmapCache {
    public static final List<Bitmap> bitmapCache = new ArrayList<>();

    private EmojiBitmapCache() {
    }
}
