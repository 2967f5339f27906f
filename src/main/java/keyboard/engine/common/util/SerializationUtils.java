package keyboard.engine.common.util;

import java.util.HashMap;

/**
 * Stores a map as one preference string.
 */
public final class SerializationUtils {

    private SerializationUtils() {
    }

    public static String serializeMap(HashMap<Object, Object> map) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    /** null for a missing or unreadable string. */
    public static HashMap<Object, Object> deserializeMap(String serialized) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }
}
