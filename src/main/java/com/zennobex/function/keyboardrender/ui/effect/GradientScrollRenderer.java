/*
 * Fills the whole canvas with a top-to-bottom linear gradient of getColors() that repeats and
 * drifts upward as time passes, multiplied over what is already drawn. The drift is an offset in
 * pixels that grows by getSpeed() times the elapsed milliseconds. Pressed frames draw the same
 * way.
 */
package com.zennobex.function.keyboardrender.ui.effect;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

// Vertically scrolling, repeating gradient blended over the canvas with MULTIPLY.
public class GradientScrollRenderer extends ShaderEffect {

    private final Paint gradientPaint = new Paint();
    private final Rect clipRect = new Rect();

    /**
     * Scroll distance in pixels. It only ever grows, and REPEAT tiling makes any value valid.
     */
    private float offset;
    private long lastFrameTime;

    public GradientScrollRenderer() {
        gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        offset = 0f;
        lastFrameTime = 0L;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        long time = System.currentTimeMillis();

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // On the first frame dt comes out as 0, so the gradient does not jump on its first draw.
        if (lastFrameTime == 0)
            lastFrameTime = time;

        // Elapsed ms since the last advance. Skipped calls under 16 ms do not reset lastFrameTime,
        // so no time is lost: with speed 0.1 and dt 20, the offset grows by 2.
        float dt = time - lastFrameTime;

        // the scroll offset advances at most once every 16 ms
        float frameTime = 16f;

        if (dt >= frameTime) {
            lastFrameTime = time;

            offset += getSpeed() * dt;
        }

        // One gradient period spans the canvas height. With height 300 and offset 50, the colors
        // run from y=-50 to y=250 and then repeat.
        LinearGradient linearGradient =
                new LinearGradient(
                        0,
                        0 - offset,
                        0,
                        height - offset,
                        getColors(),
                        null,
                        Shader.TileMode.REPEAT);

        gradientPaint.setShader(linearGradient);
        clipRect.left = 0;
        clipRect.top = 0;
        clipRect.right = width;
        clipRect.bottom = height;
        canvas.drawRect(clipRect, gradientPaint);
    }

    @Override
    public void drawPressed(Canvas canvas) {
        drawFrame(canvas);
    }
}
