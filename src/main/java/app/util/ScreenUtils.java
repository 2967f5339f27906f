/*
 * Static helpers that read display metrics and configuration from a context's resources.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size, orientation and density conversions, read from the context's resources.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        // A smallest width of 600 dp is the usual Android tablet threshold. The value does not
        // change when the device rotates.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
