/*
 * Callbacks the strip uses to open or close the more page, with or without animation.
 */
package com.zennobex.keyboardview.keyboard.chinese.defaultviews;

/**
 * Opens and closes the more page of the default Chinese strip.
 */
public interface ChineseDefaultSuggestStripListener {

    void showMorePage(boolean animated);

    void hideMorePage(boolean animated);
}
