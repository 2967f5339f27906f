/*
 * Holds a keyboard's keys in an unmodifiable list, with its id and pixel size, and answers lookups
 * by code or by point through linear scans in list order. The constructor also gathers every key
 * with code -1 into mShiftKeys. The deformable-key update hands the same suffix values to every
 * DeformableKey in the list.
 */
package com.zennobex.keyboardview.keyboard;

import com.zennobex.inputmethod.keyboard.ProximityInfo;
import com.zennobex.keyboardview.keyboard.internal.KeyboardIconsSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One keyboard of a layout set: its keys, row by row, and its size in pixels.
 */
public class Keyboard {
    public final KeyboardId mId;
    /** The plain layouts draw labels only, no icon set. */
    public final KeyboardIconsSet mIconsSet = null;
    public final List<Key> mShiftKeys = new ArrayList<>();
    private final List<Key> keys;
    private final int width;
    private final int height;

    public Keyboard(KeyboardId id, List<Key> keys, int width, int height) {
        mId = id;
        // The list is wrapped, not copied: it cannot be changed through this object, but changes
        // to the caller's list still show.
        this.keys = Collections.unmodifiableList(keys);
        this.width = width;
        this.height = height;
        for (Key key : keys) {
            // Shift keys are collected once here, in list order.
            if (key.getCode() == -1) {
                mShiftKeys.add(key);
            }
        }
    }

    /** The keys, row by row from the top, each row from the left. */
    public List<Key> getSortedKeys() {
        return keys;
    }

    /** The first key sending the code, or null. */
    public Key getKey(int code) {
        // With duplicate codes, the scan returns the earliest key in row order.
        for (Key key : keys) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }

    /** The key under a point of the keyboard, or null between keys. */
    public Key getKeyAt(int x, int y) {
        // Because contains excludes right and bottom edges, a point on a shared border belongs to
        // the key on the right or below.
        for (Key key : keys) {
            if (key.contains(x, y)) {
                return key;
            }
        }
        return null;
    }

    /** No native decoder runs here, so no keyboard holds proximity data. */
    public ProximityInfo getProximityInfo() {
        return null;
    }

    /**
     * Gives every deformable key the suffixes of the comma-separated list; true when the keyboard
     * has any, so it is shown again.
     */
    public boolean updateKeyboardDeformableKeyAndDeformableMoreKey(String emojiList) {
        boolean changed = false;
        for (Key key : keys) {
            // A null list changes nothing, and the method then returns false.
            if (key instanceof DeformableKey && emojiList != null) {
                ((DeformableKey) key).setSuffixes(new ArrayList<>(Arrays.asList(emojiList.split(","))));
                changed = true;
            }
        }
        return changed;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
