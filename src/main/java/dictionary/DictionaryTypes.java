/*
 * Builds, once at class initialization, a fixed list of five IndexPair entries that pair the
 * indices 0 to 4 with the values above. getItems and the TypeHolder instance both return that same
 * list.
 */
package dictionary;

import prediction.IndexPair;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class DictionaryTypes {
    private static final int firstValue = 2;
    private static int secondValue = 1;
    private static int thirdValue = 1;
    private static int fourthValue = 1;
    private static int fifthValue = 1;
    /**
     * Reads the four non-final values when this initializer runs, which is after the fields above
     * it, so later changes to those fields do not reach the list.
     */
    private static final List<IndexPair> items = CollectionsKt.listOf(new IndexPair[]{new IndexPair(0, firstValue), new IndexPair(1, secondValue), new IndexPair(2, thirdValue), new IndexPair(3, fourthValue), new IndexPair(4, fifthValue)});
    public static final DictionaryTypes.TypeHolder holder = new DictionaryTypes.TypeHolder();

    public static final List<IndexPair> getItems() {
        return items;
    }

    public static final class TypeHolder {
        public final List<IndexPair> getItems() {
            return DictionaryTypes.getItems();
        }
    }
}
