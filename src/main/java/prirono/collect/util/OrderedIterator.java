package prirono.collect.util;

import java.util.NoSuchElementException;

/**
 * Iterator that walks a collection in its own order (list order or heap slot order).
 */
public interface OrderedIterator extends IIterator {
    /** The shared iterator over no elements. */
    OrderedIterator EMPTY = new OrderedIterator() {
        @Override public boolean hasNext() { return false; }
        @Override public Object next() { throw new NoSuchElementException(); }
        @Override public int size() { return 0; }
    };

    /** Removes the element returned last and returns it. */
    default Object remove() {
        throw new UnsupportedOperationException("remove() on " + getClass().getName());
    }

    /** Takes the element returned last out of the iterated collection and returns it. */
    default Object current() {
        throw new UnsupportedOperationException("current() on " + getClass().getName());
    }
}
