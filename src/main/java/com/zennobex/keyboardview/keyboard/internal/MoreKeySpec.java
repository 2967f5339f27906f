package com.zennobex.keyboardview.keyboard.internal;

/**
 * One variant of a key (an emoji's skin tones).
 */
public final class MoreKeySpec {
}
