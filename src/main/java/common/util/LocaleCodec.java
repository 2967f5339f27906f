/*
 * Converts a locale list to a JSON array string and back; null maps to null in both directions.
 */
package common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Stores a list of locales in one text column as a JSON array, and reads it back.
 */
public final class LocaleCodec {

    private static final Gson GSON = new Gson();

    private LocaleCodec() {
    }

    public static String encode(List<String> locales) {
        return locales == null ? null : GSON.toJson(locales);
    }

    public static List<String> decode(String value) {
        // The TypeToken keeps the element type, so Gson builds a List of String.
        return value == null ? null : GSON.fromJson(value, new TypeToken<List<String>>() { }.getType());
    }
}
