/*
 * Picks, for each key, which of two shared drawables is drawn behind it, chosen by the key's code,
 * and sets that drawable's pressed state from the key's flags. The padding is read by the renderer
 * to size the background around the key.
 */
package com.zennobex.keyboardview.keyboard.render.background;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.zennobex.keyboardview.keyboard.Key;
import com.zennobex.keyboardview.keyboard.internal.KeyCodes;

/**
 * The drawables behind a keyboard's keys: one for keys that type (a character or a text), one for
 * function keys (the other negative codes and enter), each in its pressed state while held.
 */
public class KeyBackground {
    /**
     * State sets passed to Drawable.setState; the empty array is the unpressed state.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] NORMAL = {};

    /**
     * How far a key's background reaches past the key on each side; negative values keep it inside,
     * leaving the gap between keys.
     */
    public final Rect padding;
    private final Drawable keyBackground;
    private final Drawable functionalKeyBackground;

    public KeyBackground(Drawable keyBackground, Drawable functionalKeyBackground, Rect padding) {
        this.keyBackground = keyBackground;
        this.functionalKeyBackground = functionalKeyBackground;
        this.padding = padding;
    }

    public Drawable getKeyBackground(Key key) {
        int code = key.getCode();
        // && binds before ||: shift (-1) is a function key, a text key (-4) is not, 'a' (97) is
        // not, and enter ('\n', 10) is.
        Drawable background = code < 0 && code != KeyCodes.CODE_OUTPUT_TEXT || code == '\n'
                ? functionalKeyBackground : keyBackground;
        // Both drawables are shared across all keys, so the state is set on each call and must be
        // drawn before the next key's call changes it.
        background.setState(key.flags.pressed ? PRESSED : NORMAL);
        return background;
    }
}
