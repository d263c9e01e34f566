package prirono.collect.util;

/**
 * Forward iterator over the elements of a collection. The library's iterators name the same steps
 * differently (next or nextKey; count, size or totalSize), so each pair is joined here: an iterator
 * implements one name of a group and the others forward to it.
 */
public interface IIterator {
    /** True while another element follows. */
    boolean hasNext();

    /** Moves to the next element and returns it (the key, for map iterators). */
    default Object next() {
        return nextKey();
    }

    /** Same step as next. */
    default Object nextKey() {
        return next();
    }

    /** Number of elements in the iterated collection. */
    default int size() {
        return count();
    }

    /** Same as size. */
    default int count() {
        return totalSize();
    }

    /** Same as size. */
    default int totalSize() {
        return size();
    }
}
