/*
 * Round-trips a loosely typed map through a Gson JSON string.
 */
package keyboard.engine.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Stores a map as one preference string (a JSON object).
 */
public final class SerializationUtils {
    private static final Gson GSON = new Gson();

    private SerializationUtils() {
    }

    public static String serializeMap(HashMap<Object, Object> map) {
        return GSON.toJson(map);
    }

    /** null for a missing or unreadable string. */
    public static HashMap<Object, Object> deserializeMap(String serialized) {
        try {
            // Values are read into Object, so JSON numbers come back as Double: a value stored as
            // 3 reads back as 3.0.
            return GSON.fromJson(serialized, new TypeToken<HashMap<Object, Object>>() {
            }.getType());
        } catch (JsonParseException e) {
            // Gson's JsonSyntaxException is a JsonParseException, so malformed text lands here.
            return null;
        }
    }
}
