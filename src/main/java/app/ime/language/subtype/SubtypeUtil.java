/*
 * One static lookup over a subtype's comma-separated key=value extra value.
 */
package app.ime.language.subtype;

import android.view.inputmethod.InputMethodSubtype;

/**
 * Reads what a keyboard subtype carries in its extra value.
 */
public final class SubtypeUtil {
    private SubtypeUtil() {
    }

    /** The "KeyboardLayoutSet" of the extra value, qwerty when it names none. */
    public static String getLayoutName(InputMethodSubtype subtype) {
        // E.g. KeyboardLayoutSet=azerty,AsciiCapable yields azerty. A missing key yields null,
        // hence the fallback.
        String layout = subtype.getExtraValueOf("KeyboardLayoutSet");
        return layout != null ? layout : "qwerty";
    }
}
