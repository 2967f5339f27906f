package com.zennobex.keyboardview.keyboard.internal;

/**
 * A named set of key attributes a layout's keys may share; the layouts in res/xml give every key
 * its attributes itself.
 */
public final class KeyStyle {
}
