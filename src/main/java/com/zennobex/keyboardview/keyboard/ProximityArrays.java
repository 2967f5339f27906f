/*
 * Copies the keys that take part in proximity matching into parallel arrays, one slot per key.
 * Each slot holds the key's lower-cased code and its x, y, width and height.
 */
package com.zennobex.keyboardview.keyboard;

import com.zennobex.inputmethod.keyboard.ProximityInfo;

import java.util.ArrayList;
import java.util.List;

public class ProximityArrays
{
    private final int[] codes;
    private final int[] xs;
    private final int[] ys;
    private final int[] widths;
    private final int[] heights;

    public ProximityArrays(ArrayList<Key> proximityKeys, int width, int height, int gridWidth, int gridHeight) {
        codes = new int[proximityKeys.size()];
        xs = new int[proximityKeys.size()];
        ys = new int[proximityKeys.size()];
        widths = new int[proximityKeys.size()];
        heights = new int[proximityKeys.size()];

        for (int index = 0; index < proximityKeys.size(); ++index) {
            Key key = proximityKeys.get(index);

            // Lower-casing makes upper- and lower-case letter keys store the same code value.
            codes[index] = Character.toLowerCase(key.getCode());
            xs[index] = key.getX();
            ys[index] = key.getY();
            widths[index] = key.getWidth();
            heights[index] = key.getHeight();
        }
    }

    /**
     * Keeps, in list order, each key for which ProximityInfo.needsProximityInfo is true, except
     * the comma key. Slot i of every array therefore describes the same key.
     */
    public static ProximityArrays filterKeys(List<Key> keys, int width, int height, int gridWidth, int gridHeight) {
        ArrayList<Key> proximityKeys = new ArrayList<Key>();

        for (Key key : keys) {
            // 44 is the comma code point
            if (ProximityInfo.needsProximityInfo(key) && key.getCode() != 44) {
                proximityKeys.add(key);
            }
        }
        return new ProximityArrays(proximityKeys, width, height, gridWidth, gridHeight);
    }
}
