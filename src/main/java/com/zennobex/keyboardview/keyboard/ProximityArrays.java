package com.zennobex.keyboardview.keyboard;

import com.zennobex.inputmethod.keyboard.ProximityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Parallel arrays: index i in every array describes the same key.
 */
public class ProximityArrays
{
    private final int[] codes;
    private final int[] xs;
    private final int[] ys;
    private final int[] widths;
    private final int[] heights;

    public ProximityArrays(ArrayList<Key> afkList, int width, int height, int gridWidth, int gridHeight) {
        codes = new int[afkList.size()];
        xs = new int[afkList.size()];
        ys = new int[afkList.size()];
        widths = new int[afkList.size()];
        heights = new int[afkList.size()];

        for (int index = 0; index < afkList.size(); ++index) {
            Key key = afkList.get(index);

            // Lowercased so case variants share one code. Values without a lowercase form are kept
            // unchanged.
            codes[index] = Character.toLowerCase(key.getCode());
            xs[index] = key.getX();
            ys[index] = key.getY();
            widths[index] = key.getWidth();
            heights[index] = key.getHeight();
        }
    }

    /**
     * Keeps only keys that need proximity info, and never the comma key.
     */
    public static ProximityArrays filterKeys(List<Key> mKeys, int width, int height, int gridWidth, int gridHeight) {
        ArrayList<Key> afkList = new ArrayList<Key>();

        for (Key key : mKeys) {
            // 44 is the comma code point
            if (ProximityInfo.needsProximityInfo(key) && key.getCode() != 44) {
                afkList.add(key);
            }
        }
        return new ProximityArrays(afkList, width, height, gridWidth, gridHeight);
    }
}
