package keyboard.engine.size;

/**
 * Sizes of the emoji panel's keys.
 */
public final class KeyboardSizes {

    private KeyboardSizes() {
    }

    /** The width of one emoji key in pixels. */
    public static int getKeyWidth() {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }
}
