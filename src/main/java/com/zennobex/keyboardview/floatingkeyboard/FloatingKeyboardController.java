package com.zennobex.keyboardview.floatingkeyboard;

import android.graphics.Rect;
import android.graphics.Region;

/**
 * Moves the keyboard between its docked place and the floating one. Docked (hidden floating), the
 * board spans the bottom at full size. The floating board keeps that place and size until it can be
 * moved and scaled, so sizes and coordinates pass unchanged.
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

    /** The board's area in the window, a new Rect each call. */
    public Rect getRect() {
        int[] location = new int[2];
        floatingKeyboard.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + floatingKeyboard.getWidth(),
                location[1] + floatingKeyboard.getHeight());
    }

    public void setTouchableRegion(Region region) {
        region.set(getRect());
    }

    /** Docks the board; it never left its place at the bottom. */
    public void hide() {
    }

    /** Floats the board where it is; it does not move or scale yet. */
    public void show() {
    }

    /** Adjust-size mode of the floating board. */
    public void setEnabled(boolean enabled) {
        throw new UnsupportedOperationException(FLOATING);
    }

    /** The floating board's left edge in pixels. */
    public float getScale() {
        return getRect().left;
    }

    /** A docked size or x as the floating board's: unchanged while the board keeps its size. */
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
