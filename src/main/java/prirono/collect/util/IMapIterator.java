package prirono.collect.util;

/**
 * Iterator over the entries of a map. next/nextKey move on and return the key; value/getValue
 * return the value of the entry reached last. getKey is the same step as nextKey.
 */
public interface IMapIterator extends IIterator {
    /** Moves to the next entry and returns its value. */
    Object nextValue();

    /** Value of the entry reached last. */
    default Object value() {
        return getValue();
    }

    /** Same as value. */
    default Object getValue() {
        return value();
    }

    /** Same step as nextKey: moves to the next entry and returns its key. */
    default Object getKey() {
        return nextKey();
    }

    /** Key of the entry reached last. */
    Object key();

    /** Moves to the next entry; false, without moving, when there is none. */
    default boolean advance() {
        if (!hasNext()) {
            return false;
        }
        nextKey();
        return true;
    }
}
