package com.zennobex.keyboardview.keyboard;

import com.zennobex.keyboardview.keyboard.internal.MoreKeySpec;

/**
 * One key: the code it sends (a code point, or a negative function code), its label and its place
 * on the keyboard in pixels.
 */
public class Key {
    private final int code;
    private final String label;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private String forceKeyDisplayLabel;
    private MoreKeySpec[] emojiMoreKeys;

    public Key(int code, String label, int x, int y, int width, int height) {
        this.code = code;
        this.label = label;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * An emoji key, placed by its page's grid: its code is the emoji's code point, or -4 (typed as
     * text) for a sequence. moreKeys: its variants, the emoji itself first; null for none.
     */
    public Key(String emoji, MoreKeySpec[] moreKeys, int size) {
        this(emoji.codePointCount(0, emoji.length()) == 1 ? emoji.codePointAt(0) : -4, emoji, 0, 0, size, size);
        emojiMoreKeys = moreKeys;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /** A label shown instead of the key's own; null shows the key's label. */
    public void setForceKeyDisplayLabel(String label) {
        forceKeyDisplayLabel = label;
    }

    public String getForceKeyDisplayLabel() {
        return forceKeyDisplayLabel;
    }

    public MoreKeySpec[] getEmojiMoreKeys() {
        return emojiMoreKeys;
    }

    public int getEmojiCode() {
        return code;
    }

    /** The text an emoji key types. */
    public String getEmojiOutputText() {
        return label;
    }
}
