/*
 * Draws a keyboard key by key onto a canvas: for each key the canvas is moved to the key's top
 * left, the key's background and label are drawn, and the canvas is put back. The label comes from
 * the forced display label, the space bar's language name or the key's label, and is centred both
 * ways on the key. isAnimated tells the view whether it must redraw every frame, which this plain
 * render never needs.
 */
package com.zennobex.keyboardview.keyboard.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.zennobex.keyboardview.keyboard.Key;
import com.zennobex.keyboardview.keyboard.Keyboard;
import com.zennobex.keyboardview.keyboard.internal.KeyDrawParams;
import com.zennobex.keyboardview.keyboard.render.background.KeyBackground;

/**
 * Draws a keyboard: each key's background, then its label centred on the key. The canvas starts at
 * the keyboard's top left. Themes that ask for an LED effect draw through a ShaderEffect, which
 * extends this.
 */
public class KeyboardRender {
    /**
     * One paint shared by every key; drawKey resets its size and colour per key, so no key's
     * settings carry over.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KeyboardRender() {
        // Centre alignment makes the x passed to drawText the middle of the label, not its left
        // edge.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The keyboard's background over the whole canvas; null draws nothing. */
    public void drawBackground(Canvas canvas, Drawable background) {
        if (background != null) {
            background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            background.draw(canvas);
        }
    }

    /** Every key, each with the canvas at its top left. layer: the pass (0 the keys themselves). */
    public void drawKeyboard(int layer, Keyboard keyboard, KeyDrawParams keyDrawParams, KeyBackground keyBackgrounds,
                             Canvas canvas) {
        for (Key key : keyboard.getSortedKeys()) {
            // save and restore around each key undo its translate, so every key is placed from the
            // keyboard's top left rather than from the last key.
            canvas.save();
            canvas.translate(key.getDrawX(), key.getY());
            drawKey(key.getDrawX(), key, keyDrawParams.textColor, keyDrawParams, keyBackgrounds, null, canvas, paint);
            canvas.restore();
        }
    }

    /**
     * One key, the canvas at its top left: its background, reaching the background's padding past
     * the key, and its label (the space bar shows the language). The layouts' keys have no icon and
     * no hint label, so icon and hintColor draw nothing.
     */
    public void drawKey(int keyDrawX, Key key, int hintColor, KeyDrawParams keyDrawParams, KeyBackground keyBackgrounds,
                        Drawable icon, Canvas canvas, Paint paint) {
        Rect padding = keyBackgrounds.padding;
        Drawable background = keyBackgrounds.getKeyBackground(key);
        // The bounds start at minus the padding, so a padding of 4 on the left reaches 4 px past
        // the key's left edge and a padding of -4 stays 4 px inside it.
        background.setBounds(-padding.left, -padding.top, key.getDrawWidth() + padding.right,
                key.getHeight() + padding.bottom);
        background.draw(canvas);
        // A forced display label wins over everything; otherwise the space bar shows the language
        // name and other keys their own label.
        String label = key.getForceKeyDisplayLabel() != null ? key.getForceKeyDisplayLabel()
                : key.isSpacebarKey() ? keyDrawParams.spacebarLabel : key.getLabel();
        // The space bar always takes the longer-label size, since its language name is more than
        // one character.
        paint.setTextSize(key.isSpacebarKey() ? keyDrawParams.unlabelledTextSize : key.selectTextSize(keyDrawParams));
        paint.setColor(key.selectTextColor(keyDrawParams));
        // Moving the baseline by half of descent plus ascent centres the glyphs: with ascent -30
        // and descent 8 the sum is -22, so the baseline sits 11 px below the key's middle.
        canvas.drawText(label, key.getDrawWidth() / 2f,
                key.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }

    /** Whether frames change with time, so the view draws again each frame. */
    public boolean isAnimated() {
        return false;
    }
}
