/*
 * Animates a keyboard with one repeating horizontal gradient over the whole canvas under a
 * MULTIPLY blend, so what is already drawn takes its colours. drawFrame advances the offset from
 * elapsed wall-clock time; drawPressed draws the same thing.
 */
package com.zennobex.function.keyboardrender.ui.effect;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

public class WideShimmer extends ShaderEffect {
    private final Paint gradientPaint = new Paint();
    private final Rect clipRect = new Rect();
    private float offset;
    private long lastTime;

    public WideShimmer() {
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
        // The first call only seeds lastTime. The offset then grows by elapsed ms times speed once
        // 16 ms or more have passed.
        timeDiff = currentTime - lastTime;
        if (timeDiff >= 16) {
            lastTime = currentTime;
            final float offsetDiff = timeDiff * getSpeed();
            offset += offsetDiff;
        }

        // One colour cycle spans ten canvas widths, so the canvas shows a tenth of it at a time.
        // On a 1080 px canvas, the pattern repeats only every 10800 px of offset.
        LinearGradient shader = new LinearGradient(-offset, 0, width * 10 - offset, 0, getColors(), null, Shader.TileMode.REPEAT);
        gradientPaint.setShader(shader);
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
