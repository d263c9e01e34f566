package prirono.collect.util;

/**
 * An iterator that can also remove the element it returned last.
 */
public interface ObjectIteratorBase extends IIterator {
    /** The shared iterator over no elements. */
    ObjectIterator EMPTY = EmptyIterator.INSTANCE;

    /** Removes the element returned last and returns it (the value, for map iterators). */
    Object remove();
}
