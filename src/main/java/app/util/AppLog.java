/*
 * Thin wrapper that sends messages to the Android log at debug level.
 */
package app.util;

import android.util.Log;

/**
 * The app's debug log.
 */
public final class AppLog {

    private AppLog() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
