/*
 * Computes the emoji key width from the screen width and the device kind.
 */
package keyboard.engine.size;

import android.content.Context;

import com.android.inputmethod.LEDKeyboardApplication;

import app.util.ScreenUtils;

/**
 * Sizes of the emoji panel's keys.
 */
public final class KeyboardSizes {

    private KeyboardSizes() {
    }

    /** The width of one emoji key in pixels: 8 keys across the screen, 12 on a tablet. */
    public static int getKeyWidth() {
        Context context = LEDKeyboardApplication.getInstance();
        // Integer division drops the remainder: a 1080-pixel phone gives 135, a 1600-pixel tablet
        // gives 133.
        return ScreenUtils.getScreenWidth(context) / (ScreenUtils.isTablet(context) ? 12 : 8);
    }
}
