/*
 * Keeps user-made themes in the private ExternalThemePref preferences file. Each theme is one
 * comma-joined string stored under the theme's own name. The names are kept as a comma-joined list
 * under pref_external_theme_lst. saveTheme writes both, and loadTheme parses a record back. Both
 * the record and the list split on commas, so a theme name must not contain one.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.theme.model.UserCreateTheme;

import java.util.Arrays;

public class ExternalThemePrefs {
    private static String TAG = "ExternalThemePrefUtils";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("ExternalThemePref", Context.MODE_PRIVATE);
    }

    /**
     * Appends without checking for duplicates; saveTheme makes that check before calling.
     */
    public static void addThemeName(Context context, String name) {
        String themeLst = getString(context, "pref_external_theme_lst");
        // The first name is stored alone, later ones after a comma.
        putValue(context, "pref_external_theme_lst", themeLst.isEmpty() ? name : themeLst + "," + name);
    }

    /**
     * Stores the theme under its name, its fields in the order loadTheme reads them, and lists the
     * name once.
     */
    public static void saveTheme(Context context, UserCreateTheme theme) {
        String name = theme.getThemeName();
        // The colors end the record as Arrays.toString prints them, so colors 10, 20, 30 are
        // stored as "[10, 20, 30]" and later split into "[10", " 20" and " 30]".
        putValue(context, name, name + "," + theme.getKeyBg() + "," + theme.getBorderThickness() + ","
                + theme.getVelocity() + "," + theme.getBorderRadius() + "," + theme.getKeyboardBg() + ","
                + theme.getThemePreviewImage() + "," + theme.getKindLedKeyboard() + ","
                + Arrays.toString(theme.getColors()));
        // Saving under an existing name overwrites its record and leaves the list unchanged.
        if (!Arrays.asList(getThemeList(context)).contains(name)) {
            addThemeName(context, name);
        }
    }


    /**
     * Picks the typed setter from the value's runtime class and stores anything else as its
     * toString text, so a null value throws there. apply writes to disk in the background.
     */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Number) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Number) value).longValue());
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }


    public static String getString(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        // A missing key reads as an empty string; getThemeList turns that into an empty array and
        // loadTheme into null.
        return prefs.getString(key, "");
    }

    public static String[] getThemeList(Context context) {
        String themeLst = getString(context, "pref_external_theme_lst");
        return TextUtils.split(themeLst, ",");
    }

    /**
     * Fields are name, keyBg, borderThickness, velocity, borderRadius, keyboardBg,
     * themePreviewImage, kindLedKeyboard, then gradient colors. A missing key returns null. A
     * number that fails to parse gives a theme with an empty name and gradient.
     */
    public static UserCreateTheme loadTheme(Context context, String key) {
        String savedTheme = getString(context, key);
        if (savedTheme.equals("")) {
            return null;
        } else {
            String[] paramLst = TextUtils.split(savedTheme, ",");
            String themeName = paramLst[0];

            try {
                int keyBg = Integer.parseInt(paramLst[1]);
                float borderThickness = Float.parseFloat(paramLst[2]);
                float velocity = Float.parseFloat(paramLst[3]);
                float borderRadius = Float.parseFloat(paramLst[4]);
                int keyboardBg = Integer.parseInt(paramLst[5]);
                int themePreviewImage = Integer.parseInt(paramLst[6]);
                String kindLedKeyboard = paramLst[7];
                // Eight fixed fields come first, so every piece from index 8 on is a gradient
                // color.
                int lenListGradient = paramLst.length - 8;
                int[] listGradient = new int[lenListGradient];
                // Drops the opening bracket from the first color.
                listGradient[0] = Integer.parseInt(paramLst[8].substring(1));
                String colorGradient;
                if(lenListGradient > 2){
                    for(int i=1; i <lenListGradient -1; i++){
                        // 16 - 8 + i is index 8 + i. Middle pieces keep the space that follows
                        // each comma, hence the trim.
                        colorGradient = paramLst[16 - 8 + i].trim();
                        listGradient[i] = Integer.parseInt(colorGradient);
                    }
                }
                colorGradient = paramLst[paramLst.length - 1];
                // Drops the leading space and the closing bracket: for the three colors above, "
                // 30]" becomes "30", giving a gradient of 10, 20, 30.
                listGradient[lenListGradient - 1] = Integer.parseInt(colorGradient.substring(1, colorGradient.length() - 1));
                return new UserCreateTheme(themeName, listGradient, keyBg, borderThickness, velocity, borderRadius, keyboardBg, themePreviewImage, kindLedKeyboard);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Parse properties failed");
                e.printStackTrace();
                int[] emptyGradient = new int[]{};
                return new UserCreateTheme("", emptyGradient, 0, 0.0f, 0.0f, 0.0f, 0, 0, "");
            }
        }
    }
}
