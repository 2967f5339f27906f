/*
 * GifDataSourceFactory calls the two in pairs, and the finish comes even when a request fails.
 */
package com.zennobex.function.gifsending.send.gif.paging;

/**
 * Told when a category page starts and ends loading a page of GIFs (on the paging thread).
 */
public interface GifCategoryListener {
    void onLoadStarted();

    void onLoadFinished();
}
