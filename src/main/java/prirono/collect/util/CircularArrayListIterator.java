/*
 * Iterates a CircularArrayList by logical offset. While removed is set, next returns the element
 * at index without moving; otherwise it moves index forward first. Each call compares the list's
 * modification counter with the value captured at construction. A mismatch is passed to
 * Assertions.checkState as a failed state check.
 */
package prirono.collect.util;

import java.util.NoSuchElementException;

import prirono.Assertions;

public final class CircularArrayListIterator implements ObjectIterator {
    final CircularArrayList list;
    private int index;
    private int expectedModCount;
    private boolean removed;
    private Object lastRemoved;

    public CircularArrayListIterator(CircularArrayList list, int index) {
        this.list = list;
        this.removed = true;
        this.lastRemoved = null;
        this.index = index;
        this.expectedModCount = CircularArrayList.modCountOf(this.list);
    }

    private void checkModCount() {
        if (this.expectedModCount != CircularArrayList.modCountOf(this.list)) {
            Assertions.checkState(
                    false,
                    ("Concurrent error. Version is " + CircularArrayList.modCountOf(this.list) + " expected " + this.expectedModCount + ". Size="
                            + CircularArrayList.sizeOf(this.list) + ". Index=" + this.index));
        }
    }

    @Override
    public boolean hasNext() {
        checkModCount();
        if (this.removed) {
            return this.index < CircularArrayList.sizeOf(this.list);
        }
        return this.index + 1 < CircularArrayList.sizeOf(this.list);
    }

    @Override
    public Object next() {
        checkModCount();
        if (this.removed) {
            if (this.index >= CircularArrayList.sizeOf(this.list)) {
                throw new NoSuchElementException();
            }
            this.removed = false;
            this.lastRemoved = null;
            // rawGet skips the bounds check; the size test just above keeps index in range.
            return this.list.rawGet(this.index);
        }
        if (this.index + 1 >= CircularArrayList.sizeOf(this.list)) {
            throw new NoSuchElementException();
        }
        this.index += 1;
        return this.list.rawGet(this.index);
    }

    @Override
    public Object remove() {
        checkModCount();
        if (this.removed) {
            return this.lastRemoved;
        }
        this.removed = true;
        this.lastRemoved = this.list.rawGet(this.index);
        // Removing at index shifts later elements down one offset, so leaving index unchanged
        // makes the next call to next return the following element.
        this.list.removeAt(this.index);
        // Adopts the counter that removeAt just bumped; otherwise the next call would fail the
        // check.
        this.expectedModCount = CircularArrayList.modCountOf(this.list);
        return this.lastRemoved;
    }

    @Override
    public int size() {
        return CircularArrayList.sizeOf(this.list);
    }

}
