/*
 * Animates a keyboard by drawing two moving, repeating linear gradients over the whole canvas with
 * a MULTIPLY blend, so whatever is already drawn takes their colours. Each drawFrame advances one
 * shared scroll offset from elapsed wall-clock time and draws both passes; drawPressed draws the
 * same thing.
 */
package com.zennobex.function.keyboardrender.ui.effect;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

public class BidirectionalShimmer extends ShaderEffect {
    private final Paint gradientPaint = new Paint();
    private final Rect clipRect = new Rect();
    private float offset;
    private long lastTime;

    public BidirectionalShimmer() {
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
        // The first call only seeds lastTime, so the difference is zero. After that the offset
        // moves only once at least 16 ms have passed, by elapsed ms times speed: 20 ms at 0.3 adds
        // 6 px.
        timeDiff = currentTime - lastTime;
        if (timeDiff >= 16) {
            lastTime = currentTime;
            final float offsetDiff = timeDiff * getSpeed();
            offset += offsetDiff;
        }

        // a horizontal and a vertical gradient pass
        LinearGradient shader = new LinearGradient(width - offset, 0, (width / 2) - offset, 0, getColors(), null, Shader.TileMode.REPEAT);
        gradientPaint.setShader(shader);
        clipRect.left = 0;
        clipRect.top = 0;
        clipRect.right = width;
        clipRect.bottom = height;
        canvas.drawRect(clipRect, gradientPaint);
        // The vertical pass spans the full height and is drawn over the first pass, so the two
        // tints multiply together.
        shader = new LinearGradient(0, 0 - offset, 0, height - offset, getColors(), null, Shader.TileMode.REPEAT);
        gradientPaint.setShader(shader);
        canvas.drawRect(clipRect, gradientPaint);
    }

    @Override
    public void drawPressed(Canvas canvas) {
        drawFrame(canvas);
    }
}
