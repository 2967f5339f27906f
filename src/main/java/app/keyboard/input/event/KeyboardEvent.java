/*
 * An immutable pair of codes made by two factories; the position, repeat flag and text passed to
 * them are not stored in the event.
 */
package app.keyboard.input.event;

/**
 * One input event for the keyboard state: a key's code point (-1 for function keys and text) and
 * its key code (the function key's code, or -4 for text).
 */
public final class KeyboardEvent {
    public final int codePoint;
    public final int keyCode;

    private KeyboardEvent(int codePoint, int keyCode) {
        this.codePoint = codePoint;
        this.keyCode = keyCode;
    }

    public static KeyboardEvent createSoftwareKeypressEvent(int codePoint, int keyCode, int x, int y,
                                                            boolean isKeyRepeat) {
        return new KeyboardEvent(codePoint, keyCode);
    }

    public static KeyboardEvent createSoftwareTextEvent(CharSequence text, int keyCode) {
        // E.g. any text sent with key code -4 gives codePoint -1 and keyCode -4.
        return new KeyboardEvent(-1, keyCode);
    }
}
