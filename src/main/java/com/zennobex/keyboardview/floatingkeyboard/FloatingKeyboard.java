/*
 * Gives the floating keyboard its own view type as a plain FrameLayout; FloatingKeyboardController
 * sets its padding, background, touch listener and layout parameters.
 */
package com.zennobex.keyboardview.floatingkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame around the keyboard container that the floating keyboard moves and scales; docked,
 * it spans the bottom of the window.
 */
public class FloatingKeyboard extends FrameLayout {

    /**
     * The two-argument constructor lets the frame be inflated from XML.
     */
    public FloatingKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
