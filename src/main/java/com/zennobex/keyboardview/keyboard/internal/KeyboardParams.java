package com.zennobex.keyboardview.keyboard.internal;

/**
 * The geometry and look the emoji panel's keys are drawn with.
 */
public final class KeyboardParams {
}
