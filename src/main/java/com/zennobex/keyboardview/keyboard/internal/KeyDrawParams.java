/*
 * Holds the colour and pixel text sizes the renderer draws labels with; its fields are public and
 * written directly, with no checks.
 */
package com.zennobex.keyboardview.keyboard.internal;

/**
 * What a keyboard's keys are drawn with: the theme's label colour and the label sizes of the key
 * style, in pixels.
 */
public final class KeyDrawParams {
    /**
     * Used as each key's label colour when the key picks it through selectTextColor.
     */
    public int textColor;
    /** The size of a label of one character. */
    public int labelledTextSize;
    /** The size of a longer label (?123, the space bar's language name). */
    public int unlabelledTextSize;
    /** The language's name, drawn on the space bar. */
    public String spacebarLabel = "";
}
