/*
 * Prepares pictures for the keyboard's background with two independent static helpers and no
 * shared state. decodeFile decodes a file at a power-of-two reduction that still covers the
 * screen, and resizeDrawable renders a drawable into a bitmap of the keyboard's exact size, scaled
 * to cover it and cropped around the centre.
 */
package sdk.base.graphics.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Pictures for the keyboard's background: decoded near the screen's size, fitted to the keyboard.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The drawable scaled to cover width x height and cropped to it, centred; null stays null, and
     * a size of 0 leaves the drawable as it is.
     */
    public static Drawable resizeDrawable(Resources res, Drawable drawable, int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            return drawable;
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Math.max takes the larger ratio so both sides cover the target; e.g. a 100x50 drawable
        // into 200x200 gives scale 4 (400x200) and left -100, so the sides spill over and are
        // cropped; with no intrinsic size the scale is 0 and the drawable is stretched to fill.
        float scale = w > 0 && h > 0 ? Math.max((float) width / w, (float) height / h) : 0;
        int left = scale > 0 ? Math.round((width - w * scale) / 2) : 0;
        int top = scale > 0 ? Math.round((height - h * scale) / 2) : 0;
        // The right and bottom edges mirror the left and top offsets, which keeps the image
        // centred; e.g. left -100 with width 200 gives bounds -100..300.
        drawable.setBounds(left, top, scale > 0 ? width - left : width, scale > 0 ? height - top : height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDrawable(res, bitmap);
    }

    /** The picture at path, halved while it stays at least the screen's size; null when unreadable. */
    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        int sample = 1;
        // Doubles the sample only while both halved sides still reach the screen's; e.g. 4000x3000
        // on a 1080x1920 screen stops at 1 because 1500 < 1920, and a file whose bounds can't be
        // read never enters the loop.
        while (options.outWidth / (sample * 2) >= screen.widthPixels
                && options.outHeight / (sample * 2) >= screen.heightPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
