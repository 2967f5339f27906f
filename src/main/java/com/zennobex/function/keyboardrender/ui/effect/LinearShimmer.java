/*
 * Animates a keyboard with two moving, repeating gradients, one horizontal and one vertical, each
 * spanning the canvas. Both are drawn under a MULTIPLY blend, so their colours multiply over the
 * keys. drawFrame advances a single offset that both passes share; drawPressed draws the same
 * thing.
 */
package com.zennobex.function.keyboardrender.ui.effect;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

public class LinearShimmer extends ShaderEffect {
    private final Paint gradientPaint = new Paint();
    private final Rect clipRect = new Rect();
    private float offset;
    private long lastTime;

    public LinearShimmer() {
        gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        offset = 0f;
        lastTime = 0;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        final long currentTime = System.currentTimeMillis();
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        final float timeDiff;

        if (lastTime == 0) {
            lastTime = currentTime;
        }
        // The first call only seeds lastTime. The offset moves by elapsed ms times speed only when
        // 16 ms or more have passed: 32 ms at 0.3 adds 9.6 px.
        timeDiff = currentTime - lastTime;
        if (timeDiff >= 16) {
            lastTime = currentTime;
            final float offsetDiff = timeDiff * getSpeed();
            offset += offsetDiff;
        }

        LinearGradient shader = new LinearGradient(-offset, 0, width - offset, 0, getColors(), null, Shader.TileMode.REPEAT);
        gradientPaint.setShader(shader);
        clipRect.left = 0;
        clipRect.top = 0;
        clipRect.right = width;
        clipRect.bottom = height;
        canvas.drawRect(clipRect, gradientPaint);
        // The same offset moves this pass upward while the first pass moves left, so the combined
        // pattern drifts toward the top left.
        shader = new LinearGradient(0, 0 - offset, 0, height - offset, getColors(), null, Shader.TileMode.REPEAT);
        gradientPaint.setShader(shader);
        canvas.drawRect(clipRect, gradientPaint);
    }

    @Override
    public void drawPressed(Canvas canvas) {
        drawFrame(canvas);
    }
}
