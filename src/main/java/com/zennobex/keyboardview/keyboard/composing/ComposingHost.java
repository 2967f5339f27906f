/*
 * Lets the composing controller place its views without knowing the keyboard. addToZengine and
 * removeFromZengine put views into and out of the overlay, the main frame anchors the popup, and
 * fresh strip and composing views come from here.
 */
package com.zennobex.keyboardview.keyboard.composing;

import android.view.View;
import android.view.ViewGroup;

/**
 * What the composing controller needs of the keyboard: the Chinese strip and composing view, the
 * overlay the more page opens in, and the frame the composing popup sits on.
 */
public interface ComposingHost {

    void addToZengine(View view, ViewGroup.LayoutParams params);

    View getMainKeyboardFrame();

    void removeFromZengine(View view);

    /** A strip without a parent, for the strip container. */
    SuggestStripView getSuggestStripView();

    /** A composing view without a parent, for the composing popup. */
    ComposingTextBase getComposingTextBase();
}
