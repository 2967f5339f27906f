/*
 * Immutable pair of two ints, an index and its value, set once at construction.
 */
package prediction;

/**
 * An index and the value paired with it.
 */
public final class IndexPair {

    public final int index;
    public final int value;

    public IndexPair(int index, int value) {
        this.index = index;
        this.value = value;
    }
}
