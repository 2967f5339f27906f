/*
 * Animates a keyboard with a radial gradient drawn over the whole canvas under a MULTIPLY blend;
 * its centre sweeps back and forth along the vertical middle. drawFrame advances two offsets from
 * elapsed time and lets movingForward pick which one sets the centre. CLAMP keeps the last colour
 * beyond the radius, and drawPressed draws the same thing.
 */
package com.zennobex.function.keyboardrender.ui.effect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

public class RadialPulseEffect extends ShaderEffect {
    private final Paint gradientPaint = new Paint();
    private final Rect clipRect = new Rect();
    private float offset;
    /**
     * Centre x for the return sweep; it tracks offset until offset passes the width.
     */
    private float secondOffset;
    private long lastTime;
    private boolean movingForward;

    public RadialPulseEffect() {
        gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        offset = 0f;
        secondOffset = 0f;
        lastTime = 0;
        movingForward = true;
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
        timeDiff = currentTime - lastTime;
        if (timeDiff >= 16) {
            lastTime = currentTime;
            final float offsetDiff = timeDiff * getSpeed();
            offset += offsetDiff;
            secondOffset += offsetDiff;
            // Once past the width, the net step becomes minus offsetDiff. With width 100 and 6 px
            // steps, offset reaches 102 and the drawn centre goes from 96 to 90. It then falls 6
            // px a tick until it drops below zero, which resets both offsets.
            if (offset > width) {
                movingForward = false;
                secondOffset -= offsetDiff * 2;
                if (secondOffset < 0) {
                    movingForward = true;
                    offset = 0;
                    secondOffset = 0;
                }
            }
        }

        // radial effect
        RadialGradient shader = new RadialGradient((movingForward ? offset : secondOffset), height / 2, width / 2, getColors(), null, Shader.TileMode.CLAMP);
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
