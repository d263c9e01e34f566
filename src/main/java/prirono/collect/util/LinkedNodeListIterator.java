/*
 * Iterates a LinkedNodeList while holding the current node alongside its offset, so each step
 * follows one link instead of searching from head. The removed flag marks current as not yet
 * returned. While it is set, next returns current in place; otherwise next moves to current.next
 * first. hasNext and next compare the list's modCount with the value taken at creation or after
 * the iterator's own remove.
 */
package prirono.collect.util;

import java.util.NoSuchElementException;

import prirono.Assertions;

public final class LinkedNodeListIterator implements ObjectIterator {
    final LinkedNodeList list;
    private int index;
    private boolean removed;
    private Object lastRemoved;
    private int expectedModCount;
    private ListNode current;

    public LinkedNodeListIterator(LinkedNodeList list, int start) {
        this.list = list;
        this.removed = true;
        this.lastRemoved = null;
        this.expectedModCount = LinkedNodeList.modCountOf(this.list);
        if (LinkedNodeList.sizeOf(this.list) == 0) {
            this.index = 0;
            this.current = null;
        } else if (start >= 0) {
            this.index = start;
            this.current = LinkedNodeList.nodeOf(this.list, this.index);
        } else {
            // negative start counts back from the end
            this.index = (LinkedNodeList.sizeOf(this.list) + start + 1);
            if (this.index == LinkedNodeList.sizeOf(this.list)) {
                // An index equal to size is out of range for nodeOf, so current falls back to the
                // head node while hasNext stays false.
                this.current = LinkedNodeList.nodeOf(this.list, 0);
            } else {
                this.current = LinkedNodeList.nodeOf(this.list, this.index);
            }
        }
    }

    private void checkModCount() {
        if (this.expectedModCount != LinkedNodeList.modCountOf(this.list)) {
            Assertions.checkState(false, "Concurrent error in LinkedList, got " + LinkedNodeList.modCountOf(this.list) + " expected " + this.expectedModCount
                    + " after " + this.index);
        }
    }

    @Override
    public boolean hasNext() {
        checkModCount();
        if (this.removed) {
            return this.index < LinkedNodeList.sizeOf(this.list);
        }
        return this.index + 1 < LinkedNodeList.sizeOf(this.list);
    }

    @Override
    public Object next() {
        checkModCount();
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        if (this.removed) {
            this.removed = false;
            this.lastRemoved = null;
            return this.current.value;
        }
        this.index += 1;
        this.current = this.current.next;

        return this.current.value;
    }

    @Override
    public Object remove() {
        if (this.removed) {
            return this.lastRemoved;
        }
        this.removed = true;
        this.lastRemoved = this.current.value;
        ListNode x = this.current;
        // Moves to the successor before unlinking; index stays because that successor now sits at
        // the removed offset, and the next call to next returns it.
        this.current = this.current.next;

        LinkedNodeList.unlinkNode(this.list, x);
        // Adopts the count bumped by unlink so this removal is not taken as an outside change.
        this.expectedModCount = LinkedNodeList.modCountOf(this.list);
        return this.lastRemoved;
    }

    @Override
    public int size() {
        return LinkedNodeList.sizeOf(this.list);
    }

}
