/*
 * Holds no state. With the cut-off at 32, space (code 32) counts as a typing key, while every
 * lower or negative code does not.
 */
package com.zennobex.inputmethod.keyboard;

import com.zennobex.keyboardview.keyboard.Key;

/**
 * A keyboard's key geometry for the native decoder. The native library does not run here, so
 * there is no native handle: getNativeProximityInfo gives 0, the decoder's "no proximity data".
 */
public final class ProximityInfo {

    public long getNativeProximityInfo() {
        return 0L;
    }

    /** Keys that type a character; function keys have negative codes and control codes lie below 32. */
    public static boolean needsProximityInfo(Key key) {
        return key.getCode() >= 32;
    }
}
