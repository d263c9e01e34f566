package prirono.collect.util;

/**
 * A collection whose elements can also be read by position. get and keyAt are the same read, and
 * getLast and getLastKey; an implementation provides one name of each pair.
 */
public interface SetView extends Collection {
    /** The element at the given position. */
    default Object get(int index) {
        return keyAt(index);
    }

    /** Same as get. */
    default Object keyAt(int index) {
        return get(index);
    }

    /** The last element. */
    default Object getLast() {
        return getLastKey();
    }

    /** Same as getLast. */
    default Object getLastKey() {
        return getLast();
    }
}
