/*
 * The callback contract from the keyboard views to the input method. MainKeyboardView calls
 * onPressKey on touch down. On release it sends onTextInput or onCodeInput, or neither when the
 * key was cancelled or has already repeated, and then always calls onReleaseKey. Implementers must
 * supply the key callbacks; batch input, cancel and custom requests default to doing nothing.
 * EMPTY_LISTENER lets a view call into a listener before a real one is set.
 */
package com.zennobex.keyboardview.keyboard;

import com.zennobex.inputmethod.latin.common.InputPointers;

/**
 * What the keyboard views report to the input method: key presses and releases, the code or text a
 * key sends, and gesture (batch) input.
 */
public interface KeyboardInputListener {

    /**
     * MainKeyboardView always passes repeatCount 0 and isSinglePointer true, because it tracks one
     * key at a time.
     */
    void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer);

    void onReleaseKey(int primaryCode, boolean withSliding);

    /** x and y are -1 for keys outside the keyboard (the emoji panel's buttons). */
    void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat);

    void onTextInput(String text);

    /** Gesture (batch) input; a listener that takes none ignores it. */
    default void onStartBatchInput() {
    }

    default void onUpdateBatchInput(InputPointers batchPointers) {
    }

    default void onEndBatchInput(InputPointers batchPointers) {
    }

    default void onCancelBatchInput() {
    }

    void onFinishSlidingInput();

    /** A key's input was cancelled; a listener that typed nothing yet has nothing to undo. */
    default void onCancelInput() {
    }

    default boolean onCustomRequest(int requestCode) {
        // The default handles no request and reports false.
        return false;
    }

    /** Takes every call and does nothing, for views not joined to an input method yet. */
    KeyboardInputListener EMPTY_LISTENER = new KeyboardInputListener() {
        @Override
        public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {
        }

        @Override
        public void onReleaseKey(int primaryCode, boolean withSliding) {
        }

        @Override
        public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        }

        @Override
        public void onTextInput(String text) {
        }

        @Override
        public void onFinishSlidingInput() {
        }
    };
}
