package prirono.collect.util;

/**
 * A read view of a collection of elements (the keys, for maps).
 */
public interface Collection {
    boolean isEmpty();

    int size();

    /** True if an equal element (key) is present. */
    boolean containsKey(Object key);

    /** The elements in iteration order, in a new array. */
    Object[] keys();

    /** Copies the elements into target from index 0 and returns their number. */
    int keys(Object[] target);

    /** Copies the elements into target from offset and returns their number. */
    int keys(Object[] target, int offset);

    /** The first element in iteration order. */
    Object getFirstKey();

    IIterator iterator();

    /** Same as iterator. */
    default IIterator iterate() {
        return iterator();
    }
}
