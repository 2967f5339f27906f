/*
 * Decides which keyboard page to show, letters, shifted, shift lock or symbols, by reading the
 * mode of the keyboard on screen from the Listener and asking the Listener for another page; the
 * only state of its own is the time of the last shift press. onTouchDown handles the shift and
 * symbol keys, onGestureEvent ends a one-shot shift after a typed character, and onTouchMove,
 * onTouchUp and onLoadKeyboard bring the letter pages in line with the editor's caps mode.
 * onTextInput passes the text before the cursor to the deformable keys and shows the page again so
 * they redraw.
 */
package com.zennobex.keyboardview.keyboard.internal;

import android.os.SystemClock;

import com.zennobex.keyboardview.keyboard.DeformableKey;
import com.zennobex.keyboardview.keyboard.Key;
import com.zennobex.keyboardview.keyboard.Keyboard;

import app.keyboard.input.event.KeyboardEvent;

/**
 * The keyboard's shift and page state: turns key presses, typed codes and the editor's caps mode
 * into the keyboard to show, through its Listener. autoCaps is the editor's cursor caps mode
 * (non-zero at a sentence start of a field that capitalizes); recapitalizeMode is not used.
 */
public final class KeyboardState {
    /** Two shift presses within this time lock the shift. */
    private static final long DOUBLE_TAP_TIMEOUT = 300;

    /** The keyboards the state switches between; modes as in KeyboardId. */
    public interface Listener {
        /** Mode 0, letters. */
        void showDefaultKeyboard();

        /** Mode 1, letters shifted by the shift key. */
        void showAlphabetManualShiftedKeyboard();

        /** Mode 2, letters shifted at a sentence start. */
        void showAlphabetAutomaticShiftedKeyboard();

        /** Mode 3, shift locked. */
        void showAlphabetShiftLockedKeyboard();

        /** Mode 4, shifted while locked. */
        void showAlphabetShiftLockShiftedKeyboard();

        /** Mode 5, symbols. */
        void showSymbolsKeyboard();

        /** Mode 6, shifted symbols. */
        void showSymbolsShiftedKeyboard();

        /** Mode 30. */
        void showSpecialKeyboard();

        /** Modes 27 to 29, then back to 0. */
        void cycleSymbolsKeyboard();

        void showEmojiKeyboard();

        Keyboard getCurrentKeyboard();
    }

    private final Listener listener;
    /**
     * Uptime in milliseconds of the previous shift press; 0 at the start, so the first press never
     * counts as a double tap.
     */
    private long lastShiftTime;

    public KeyboardState(Listener listener) {
        this.listener = listener;
    }

    private int mode() {
        // With no keyboard on screen yet the mode counts as 0, plain letters.
        Keyboard keyboard = listener.getCurrentKeyboard();
        return keyboard == null ? 0 : keyboard.mId.mode;
    }

    private void show(int mode) {
        // Every mode without a case here, such as the cycled modes 27 to 29, falls back to plain
        // letters.
        switch (mode) {
            case 1:
                listener.showAlphabetManualShiftedKeyboard();
                break;
            case 2:
                listener.showAlphabetAutomaticShiftedKeyboard();
                break;
            case 3:
                listener.showAlphabetShiftLockedKeyboard();
                break;
            case 4:
                listener.showAlphabetShiftLockShiftedKeyboard();
                break;
            case 5:
                listener.showSymbolsKeyboard();
                break;
            case 6:
                listener.showSymbolsShiftedKeyboard();
                break;
            case 30:
                listener.showSpecialKeyboard();
                break;
            default:
                listener.showDefaultKeyboard();
        }
    }

    /** Letters, shifted when the editor asks for a capital here. */
    private void showLetters(int autoCaps) {
        // Any non-zero caps mode gives the auto-shifted page 2, zero gives page 0.
        show(autoCaps != 0 ? 2 : 0);
    }

    /** Shows the current keyboard again. */
    public void refresh() {
        // A mode that show has no case for, such as 27 to 29, comes back as plain letters.
        show(mode());
    }

    /** A key is pressed: shift (-1), the symbols key (-3), symbols shift (-13), more symbols (-17). */
    public void onTouchDown(int code, boolean isSinglePointer, int autoCaps, int recapitalizeMode) {
        int mode = mode();
        switch (code) {
            case -1:
                // The time is stored on every shift press, whatever the mode, so a double tap is
                // measured from the previous press: presses at 1000 ms and 1200 ms are 200 ms
                // apart, under 300, and lock; with 1400 ms as the second press the gap is 400 ms
                // and shift turns off.
                long now = SystemClock.uptimeMillis();
                boolean doubleTap = now - lastShiftTime < DOUBLE_TAP_TIMEOUT;
                lastShiftTime = now;
                // From letters or auto-shift a press gives manual shift; in manual shift a quick
                // second press locks and a slow one returns to letters; either lock mode unlocks.
                // On symbol pages shift changes nothing.
                if (mode == 0 || mode == 2) {
                    show(1);
                } else if (mode == 1) {
                    show(doubleTap ? 3 : 0);
                } else if (mode == 3 || mode == 4) {
                    show(0);
                }
                break;
            case -3:
                // Modes 0 to 4 are the letter pages and go to symbols; from symbols or the special
                // page the key returns to letters, shifted where the editor asks for a capital.
                if (mode <= 4) {
                    show(5);
                } else {
                    showLetters(autoCaps);
                }
                break;
            case -13:
                // Toggles between the two symbol pages; from any other mode, letters included, it
                // lands on symbols page 5.
                show(mode == 5 ? 6 : 5);
                break;
            case -17:
                listener.cycleSymbolsKeyboard();
                break;
            default:
        }
    }

    /** A key is released; nothing changes on release. */
    public void onTouchCancel(int code, boolean withSliding, int autoCaps, int recapitalizeMode) {
    }

    /** A key's code or text was typed: a one-shot shift ends, and the editor's caps mode applies. */
    public void onGestureEvent(KeyboardEvent event, int autoCaps, int recapitalizeMode) {
        int mode = mode();
        // Only a positive code point ends a one-shot shift (modes 1 and 2), and shift lock is
        // kept; text keys and function codes only recheck the caps mode.
        if (event.codePoint > 0 && (mode == 1 || mode == 2)) {
            showLetters(autoCaps);
        } else {
            onTouchMove(autoCaps, recapitalizeMode);
        }
    }

    /** The cursor moved: letters follow the editor's caps mode. */
    public void onTouchMove(int autoCaps, int recapitalizeMode) {
        int mode = mode();
        // Only pages 0 and 2 follow the caps mode, and only when they differ from it, so the page
        // already shown is not asked for again; manual shift, lock and symbols stay.
        if ((mode == 0 || mode == 2) && mode != (autoCaps != 0 ? 2 : 0)) {
            showLetters(autoCaps);
        }
    }

    /** A sliding input ended. */
    public void onTouchUp(int autoCaps, int recapitalizeMode) {
        onTouchMove(autoCaps, recapitalizeMode);
    }

    /** Back to plain letters. */
    public void onMoveUp(int autoCaps, int recapitalizeMode) {
        show(0);
    }

    /** A keyboard was loaded for an editor: letters, shifted where the editor asks for a capital. */
    public void onLoadKeyboard(int autoCaps, int recapitalizeMode) {
        showLetters(autoCaps);
    }

    /** The text before the cursor, for the deformable keys: they follow it, shown again. */
    public void onTextInput(String text) {
        // Each deformable key gets the same text before the page is shown again, so they all
        // redraw with it.
        for (Key key : listener.getCurrentKeyboard().getSortedKeys()) {
            if (key instanceof DeformableKey) {
                ((DeformableKey) key).setInput(text);
            }
        }
        refresh();
    }
}
