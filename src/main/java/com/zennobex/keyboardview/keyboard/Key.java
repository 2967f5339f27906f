/*
 * Models a key as a code, a label and a pixel rectangle, plus drawing state: an optional forced
 * display label, an emoji's variant list, and pressed flags. Keys read from a layout start
 * unplaced and get their rectangle through place, while emoji keys are sized by their grid cell at
 * construction. The hash is computed once from the final code and label, so moving a key never
 * changes it.
 */
package com.zennobex.keyboardview.keyboard;

import android.content.Context;
import android.content.res.TypedArray;

import com.zennobex.inputmethod.latin.utils.StringUtils;
import com.zennobex.keyboardview.keyboard.internal.KeyCodes;
import com.zennobex.keyboardview.keyboard.internal.KeyDrawParams;
import com.zennobex.keyboardview.keyboard.internal.KeyStyle;
import com.zennobex.keyboardview.keyboard.internal.KeyboardBuilderParams;
import com.zennobex.keyboardview.keyboard.internal.KeyboardParams;
import com.zennobex.keyboardview.keyboard.internal.MoreKeySpec;

import java.util.Arrays;

/**
 * One key: the code it sends (a code point, or a negative function code), its label and its place
 * on the keyboard in pixels.
 */
public class Key {
    private final int code;
    private final String label;
    /**
     * x, y, width and height change only through place; the getters simply read them.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    private String forceKeyDisplayLabel;
    private MoreKeySpec[] emojiMoreKeys;
    /** Its pressed state while a finger holds it. */
    public final KeyFlags flags = new KeyFlags();
    /**
     * Cached at construction from computeHashCode and returned by hashCode.
     */
    protected int mHashCode;

    public Key(int code, String label, int x, int y, int width, int height) {
        this.code = code;
        this.label = label;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        mHashCode = computeHashCode();
    }

    /**
     * A key read from a layout: it sends its label's code, and is one key wide (in the layout's
     * hundredths of a key) until the layout places it.
     */
    protected Key(Context context, String label, TypedArray a, KeyboardParams keyboardParams,
                  KeyboardBuilderParams params, KeyStyle style) {
        // The code is derived from the label through KeyCodes. x, y and height start at 0 and
        // width at 100 until place sets them.
        this(KeyCodes.getCode(label), label, 0, 0, 100, 0);
    }

    /** Where the layout puts the key. */
    void place(int x, int y, int width, int height) {
        // Leaves the cached hash alone, since the hash depends only on code and label.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    protected int computeHashCode() {
        // The code is boxed so that Arrays.hashCode combines it with the label; a null label
        // contributes 0.
        return Arrays.hashCode(new Object[]{code, label});
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    /**
     * An emoji key, placed by its page's grid: its code is the emoji's code point, or -4 (typed as
     * text) for a sequence. moreKeys: its variants, the emoji itself first; null for none.
     */
    public Key(String emoji, MoreKeySpec[] moreKeys, int size) {
        // The key is square: width and height are both the grid cell size.
        this(KeyCodes.getCode(emoji), emoji, 0, 0, size, size);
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

    /** The key is drawn where it lies, as wide as it is; its background's padding sets the gap. */
    public int getDrawX() {
        return x;
    }

    public int getDrawWidth() {
        return width;
    }

    public boolean isSpacebarKey() {
        // Compares the code with the space character, code point 32, regardless of the label.
        return getCode() == ' ';
    }

    /** The text the key types instead of a code (code -4); null for keys sending their code. */
    public String getOutputText() {
        // Returns null in this class, so a plain key types its code.
        return null;
    }

    public String getPreviewLabel() {
        return getLabel();
    }

    public int selectTextColor(KeyDrawParams params) {
        return params.textColor;
    }

    /** The label's text size. */
    public int selectTextSize(KeyDrawParams params) {
        return getNoFollowKeyRatioFlagTextSize(params);
    }

    /** One character at the letter size, longer labels smaller. */
    protected int getNoFollowKeyRatioFlagTextSize(KeyDrawParams params) {
        // Counts code points, not chars, so a single surrogate-pair emoji counts as one. "a" uses
        // labelledTextSize and "ab" uses unlabelledTextSize.
        return StringUtils.codePointCount(getLabel()) > 1 ? params.unlabelledTextSize : params.labelledTextSize;
    }

    public boolean contains(int px, int py) {
        // The left and top edges are inside and the right and bottom edges outside, so adjacent
        // keys never both contain a point; x 0 with width 100 covers 0 to 99.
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
        // Null when the emoji has no variants or the key was not built as an emoji key.
        return emojiMoreKeys;
    }

    public int getEmojiCode() {
        // Returns the same code as getCode.
        return code;
    }

    /** The text an emoji key types. */
    public String getEmojiOutputText() {
        // The label is the emoji text itself, so a sequence is typed whole.
        return label;
    }
}
