package com.zennobex.keyboardview.keyboard.emoji;

import android.view.View;

import com.zennobex.keyboardview.keyboard.Key;

/**
 * One page of emoji keys.
 */
public final class EmojiKeyboard {

    /** Touches on the emoji keys. */
    public interface OnKeyEventListener {
        void onKeyPressed(Key key);

        void onKeyReleased(Key key, boolean pressed);

        void onKeyLongPressed(Key key, View keyView);
    }
}
