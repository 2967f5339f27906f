/*
 * Base for animated keyboard renderers that tint the keys with a moving colour gradient. create
 * picks a subclass by name, then applies the theme's colours, speed, key style, border width and
 * corner radius. Each key gets an optional translucent fill and a white rounded border.
 * drawKeyboard and drawBackground each finish with the subclass's drawFrame or drawPressed, which
 * blends over what was drawn before.
 */
package com.zennobex.function.keyboardrender.ui.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

import com.zennobex.inputmethod.latin.settings.PreferenceUtils;
import com.zennobex.keyboardview.keyboard.Key;
import com.zennobex.keyboardview.keyboard.Keyboard;
import com.zennobex.keyboardview.keyboard.internal.KeyDrawParams;
import com.zennobex.keyboardview.keyboard.render.KeyboardRender;
import com.zennobex.keyboardview.keyboard.render.background.KeyBackground;

public abstract class ShaderEffect extends KeyboardRender {
    private final Paint paint = new Paint();
    /**
     * Corner radius used for both axes of the key fill and the key border.
     */
    private float radius;
    /**
     * Border width in pixels. It starts at 0, which Paint draws as a hairline.
     */
    private float strokeWidth;
    /** The key style: filled keys, else outlined ones. */
    private boolean fill;
    private final Paint strokePaint;
    private final RectF rect;
    /**
     * Gradient colours the subclasses read; this is the shared default array unless create or
     * setColors replaces it.
     */
    private int[] colors;
    private float speed;

    /**
     * Keeps only the hue: saturation and value are forced to full, so any input becomes its
     * brightest pure shade.
     */
    private static int toSaturatedColor(int colorInt) {
        float[] hsv = new float[3];
        Color.colorToHSV(colorInt, hsv);
        hsv[1] = 1.0f; // Maximize saturation
        hsv[2] = 1.0f; // Maximize brightness
        return Color.HSVToColor(hsv);
    }

    /**
     * Default palette; it ends on its first colour, so the tiled gradient joins without a seam.
     */
    private static final int[] defaultColors = new int[] {
            toSaturatedColor(0xffffff00),
            toSaturatedColor(0xff00ffaa),
            toSaturatedColor(0xff008888),
            toSaturatedColor(0xff0000ff),
            toSaturatedColor(0xff880088),
            toSaturatedColor(0xffff0000),
            toSaturatedColor(0xffff8800),
            toSaturatedColor(0xffffff00)
    };

    /**
     * The effect a theme asks for: kind names a subclass (its simple name; HorizontalShimmer for an
     * empty or unknown one), drawn with the theme's colours (the first repeated at the end, so the
     * tiled gradient has no seam; none keeps the default), speed, key style (fill: filled keys, else
     * outlined ones), key-border width and corner radius.
     */
    public static ShaderEffect create(String kind, int[] colors, float speed, boolean fill, float strokeWidth,
                                      float radius) {
        ShaderEffect effect;
        // A null kind is mapped to the empty string, so the switch never receives null and falls
        // to the default case.
        switch (kind == null ? "" : kind) {
            case "LinearShimmer":
                effect = new LinearShimmer();
                break;
            case "BidirectionalShimmer":
                effect = new BidirectionalShimmer();
                break;
            case "DiagonalShimmer":
                effect = new DiagonalShimmer();
                break;
            case "WideShimmer":
                effect = new WideShimmer();
                break;
            case "GradientScrollRenderer":
                effect = new GradientScrollRenderer();
                break;
            case "RadialPulseEffect":
                effect = new RadialPulseEffect();
                break;
            case "RadialRepeatEffect":
                effect = new RadialRepeatEffect();
                break;
            default:
                effect = new HorizontalShimmer();
        }
        if (colors != null && colors.length > 0) {
            // Arrays.copyOf makes a new array, so the caller's array is left unchanged; three
            // colours give four entries, the last equal to the first.
            int[] cycle = Arrays.copyOf(colors, colors.length + 1);
            cycle[colors.length] = colors[0];
            effect.setColors(cycle);
        }
        effect.setSpeed(speed);
        // fill has no setter and starts false, so an effect made without create draws outlined
        // keys.
        effect.fill = fill;
        effect.setStrokeWidth(strokeWidth);
        effect.setRadius(radius);
        return effect;
    }

    ShaderEffect() {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        strokePaint = new Paint();
        rect = new RectF();
        strokeWidth = 0f;
        colors = defaultColors;
        speed = 0.3f;
    }

    /**
     * Draws in key-local coordinates from (0,0) to width by height; the caller must translate the
     * canvas first.
     */
    private void drawKeyStroke(
            Key key, Canvas canvas, KeyDrawParams keyDrawParams, int width, int height) {
        rect.left = 0;
        rect.top = 0;
        rect.right = width;
        rect.bottom = height;
        // A filled key is a third-opaque white laid over its label, so the label stays brighter.
        if (fill) {
            strokePaint.setColor(0x55ffffff);
            strokePaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rect, radius, radius, strokePaint);
        }
        // The border is drawn on outlined keys, on filled ones only when the setting is on, and
        // never on the spacebar.
        if (fill && !PreferenceUtils.getInstance().getSettings().showKeyBorder) {
            return;
        }
        if (key.isSpacebarKey()) {
            return;
        }

        // The stroke is centred on the rectangle's edge, so half its width falls outside the key
        // area.
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rect, radius, radius, strokePaint);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void drawKey(int keyDrawX, Key key, int hintColor, KeyDrawParams keyDrawParams, KeyBackground keyBackgrounds, Drawable icon, Canvas canvas, Paint paint) {
        // super runs first, so the fill and border go on top of whatever it draws.
        super.drawKey(keyDrawX, key, hintColor, keyDrawParams, keyBackgrounds, icon, canvas, paint);
        final Rect padding = keyBackgrounds.padding;
        // A draw width of 100 with 4 px padding on each side gives a stroke rectangle 108 px wide.
        final int width = key.getDrawWidth() + padding.left + padding.right;
        final int height = key.getHeight() + padding.top + padding.bottom;
        // stroke covers the key together with its background padding
        canvas.translate(-padding.left, -padding.top);
        drawKeyStroke(key, canvas, keyDrawParams, width, height);
        // Undoes the shift so that later keys and layers keep their own coordinates.
        canvas.translate(+padding.left, +padding.top);
    }

    @Override
    public void drawKeyboard(
            int layer,
            Keyboard keyboard,
            KeyDrawParams keyDrawParams,
            KeyBackground keyBackgrounds,
            Canvas canvas) {
        // Layer 3 draws nothing here: not super's part, and no frame.
        if (layer == 3) {
            return;
        }
        super.drawKeyboard(layer, keyboard, keyDrawParams, keyBackgrounds, canvas);
        // Layer 2 ends with drawPressed and every other layer with drawFrame; the shimmer and
        // radial subclasses draw the same for both.
        if (layer == 2) {
            drawPressed(canvas);
        }
        else {
            drawFrame(canvas);
        }
    }

    public abstract void drawFrame(Canvas canvas);

    @Override
    public void drawBackground(Canvas canvas, Drawable icon) {
        super.drawBackground(canvas, icon);
        drawFrame(canvas);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    @Override
    public boolean isAnimated() {
        // Always true: the gradient offset advances only when drawFrame runs again, so the effect
        // depends on repeated redraws.
        return true;
    }

    public float getRadius() {
        return radius;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public abstract void drawPressed(Canvas canvas);

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int[] getColors() {
        return colors;
    }

    public float getSpeed() {
        return speed;
    }
}
