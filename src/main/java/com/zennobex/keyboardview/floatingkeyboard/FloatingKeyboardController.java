package com.zennobex.keyboardview.floatingkeyboard;

import android.graphics.Rect;
import android.graphics.Region;

/**
 * Moves the keyboard between its docked place and the floating one. Docked (hidden floating), the
 * board spans the bottom at full size, and sizes and coordinates pass unchanged.
 */
public final class FloatingKeyboardController {
    private static final String FLOATING = "not yet: Keyboard look: themes, backgrounds, LED effects, "
            + "deformable keys, floating keyboard";

    private final FloatingKeyboard floatingKeyboard;

    public FloatingKeyboardController(FloatingKeyboard floatingKeyboard) {
        this.floatingKeyboard = floatingKeyboard;
    }

    public FloatingKeyboard getFloatingKeyboard() {
        return floatingKeyboard;
    }

    /** The board's area, a new Rect each call. */
    public Rect getRect() {
        return new Rect(floatingKeyboard.getLeft(), floatingKeyboard.getTop(), floatingKeyboard.getRight(),
                floatingKeyboard.getBottom());
    }

    public void setTouchableRegion(Region region) {
        region.set(getRect());
    }

    /** Docks the board: full size at the bottom. */
    public void hide() {
        floatingKeyboard.setTranslationX(0);
        floatingKeyboard.setTranslationY(0);
        floatingKeyboard.setScaleX(1);
        floatingKeyboard.setScaleY(1);
    }

    public void show() {
        throw new UnsupportedOperationException(FLOATING);
    }

    /** Adjust-size mode of the floating board. */
    public void setEnabled(boolean enabled) {
        throw new UnsupportedOperationException(FLOATING);
    }

    public float getScale() {
        throw new UnsupportedOperationException(FLOATING);
    }

    /** A docked size or x as the floating board's: the board never floats yet, so unchanged. */
    public int translateX(int x) {
        return x;
    }

    public int translateY(int y) {
        return y;
    }

    /** Nothing is held while docked. */
    public void release() {
    }
}
