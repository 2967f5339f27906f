/*
 * Reads and writes single values in the private KeySoundPref preferences file.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class KeySoundPrefs {
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("KeySoundPref", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        // A missing key reads as an empty string, not null.
        return prefs.getString(key, "");
    }

    /**
     * Chooses the typed setter from the value's runtime class and stores any other value as its
     * toString text, so a null value throws. apply saves to disk in the background.
     */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
