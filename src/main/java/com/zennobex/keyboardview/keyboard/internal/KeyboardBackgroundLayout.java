package com.zennobex.keyboardview.keyboard.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zennobex.keyboardview.theme.KeyboardThemeManager;

/**
 * The keyboard's root view, behind the strip, the keys and the emoji panel: it carries the current
 * theme's background.
 */
public class KeyboardBackgroundLayout extends FrameLayout {

    public KeyboardBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        KeyboardThemeManager.getInstance().applyBackground(this);
    }
}
