/*
 * An immutable value that names one built keyboard. KeyboardLayoutSet.load creates one for each
 * keyboard it builds and marks it deformable when its layout held at least one deformable key.
 */
package com.zennobex.keyboardview.keyboard;

/**
 * Names one keyboard of a layout set: the locale (or pad) it types and its mode. Modes: 0 letters,
 * 1 shifted by the user, 2 shifted at a sentence start, 3 shift locked, 4 shifted while locked,
 * 5 symbols, 6 shifted symbols, 27 to 29 more symbol pages, 30 the special page.
 */
public final class KeyboardId {
    public final String name;
    public final int mode;
    private final boolean deformable;

    public KeyboardId(String name, int mode) {
        this(name, mode, false);
    }

    /** deformable: the keyboard holds keys whose label follows the typed text (DeformableKey). */
    public KeyboardId(String name, int mode, boolean deformable) {
        this.name = name;
        this.mode = mode;
        this.deformable = deformable;
    }

    public boolean isDeformable() {
        return deformable;
    }

    public boolean isAlphabetKeyboard() {
        // Modes 0 to 4 are the letter modes. Symbol pages (5 and up) and negative values return
        // false.
        return mode >= 0 && mode <= 4;
    }

    /** The one-shot shifted modes: the next character returns to mode 0. */
    public static boolean isReloadableMode(int mode) {
        return mode == 1 || mode == 2;
    }
}
