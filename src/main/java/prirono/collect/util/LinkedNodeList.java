/*
 * Keeps values in a circular doubly linked ring of ListNode objects, where head is the first
 * element and head.prev the last, so both ends are reached in one step. count, not a null link,
 * bounds every walk because the ring has no end. Each add and removal bumps modCount, which
 * LinkedNodeListIterator compares against to notice changes made outside it. Unlinked nodes go
 * onto a free list chained through next and are reused by newNode within recycle's limits.
 */
package prirono.collect.util;

import java.util.NoSuchElementException;

import prirono.util.TextBuilder;

public final class LinkedNodeList implements ObjectList {
    private ListNode head = null;
    private int count = 0;
    private int modCount = 0;
    /**
     * Pool of detached nodes chained through next; freeCount is its length.
     */
    private ListNode freeList = null;
    private int freeCount = 0;
    private final int poolFactor;
    private final int poolLimit;

    public LinkedNodeList() {
        // The pool may hold the larger of 8 nodes and count / 128 nodes; for example, 2560
        // elements allow 20.
        this.poolFactor = 128;
        this.poolLimit = 8;
    }

    private final ListNode newNode(Object value) {
        // Counts the node as part of the list before the caller links it, so the returned node
        // must always be linked.
        this.modCount += 1;
        this.count += 1;
        ListNode nn;
        if (this.freeCount == 0) {
            nn = new ListNode(value);
        } else {
            nn = this.freeList;
            this.freeList = this.freeList.next;
            this.freeCount -= 1;
            nn.value = value;
        }
        return nn;
    }

    // keeps a bounded pool of unlinked nodes for reuse
    private final void recycle(ListNode node) {
        // Drops the node once the pool is at its cap; count here has already been decremented by
        // unlink.
        if ((this.freeCount >= this.poolLimit) && (this.freeCount >= this.count / this.poolFactor)) {
            return;
        }
        this.freeCount += 1;
        node.next = this.freeList;
        // Clearing prev and value keeps pooled nodes from holding on to old values or neighbours.
        node.prev = null;
        node.value = null;
        this.freeList = node;
    }

    private final ListNode findNode(Object value) {
        ListNode currentNode = this.head;
        int i = 0;
        if (value == null) {
            while (i < this.count) {
                if (currentNode.value == null) {
                    return currentNode;
                }
                i++;
                currentNode = currentNode.next;
            }
        } else {
            while (i < this.count) {
                // The identity test comes first, so the same reference matches without an equals
                // call.
                if ((value == currentNode.value) || (value.equals(currentNode.value))) {
                    return currentNode;
                }
                i++;
                currentNode = currentNode.next;
            }
        }
        return null;
    }

    @Override
    public boolean containsKey(Object value) {
        return findNode(value) != null;
    }

    @Override
    public boolean add(Object value) {
        ListNode nd = newNode(value);
        return linkAtHead(nd);
    }

    @Override
    public void append(Object value) {
        add(value);

    }

    @Override
    public boolean addAll(Collection collection) {
        IIterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            add(iterator.next());
        }
        return true;
    }

    /**
     * Walks other's ring by its count and appends each value in order; the result is false only
     * when other is empty.
     */
    public boolean addAll(LinkedNodeList other) {
        ListNode x = other.head;
        for (int i = 0; i < other.count; i++) {
            add(x.value);
            x = x.next;
        }
        return other.count != 0;
    }

    public boolean removeObject(Object value) {
        ListNode node = findNode(value);
        if (node == null) {
            return false;
        }
        unlink(node);
        return true;
    }

    public Object removeFirst() {
        if (this.count == 0) {
            throw new NoSuchElementException();
        }
        return removeIndex(0);
    }

    public Object removeIndex(int index) {
        ListNode x = nodeAt(index);
        Object value = x.value;
        unlink(x);
        return value;
    }

    /**
     * Links the node before head, which is the last position, so the value becomes the last element.
     */
    public void addLast(Object value) {
        ListNode node = newNode(value);
        if (this.head == null) {
            setSingle(node);
        } else {
            node.next = this.head;
            node.prev = this.head.prev;
            this.head.prev.next = node;
            this.head.prev = node;
        }
    }

    @Override
    public String toString() {
        if (this.count == 0) {
            return "{}";
        }
        TextBuilder builder = new TextBuilder();
        ListNode current = this.head;
        builder.appendChar('{');
        // Stops one short so the last value is written without a trailing comma.
        for (int i = 0; i < this.count - 1; i++) {
            Object value = current.value;
            builder.append(value);
            builder.appendChar(',');
            current = current.next;
        }
        builder.append(current.value);
        builder.appendChar('}');
        return builder.toString();
    }

    @Override
    public int size() {
        return this.count;
    }

    @Override
    public boolean isEmpty() {
        return this.count == 0;
    }

    /**
     * Splices the node between head's old predecessor and head without moving head, which in the
     * ring is the last position, so add appends at the end. Example: ring A, B with head A; adding
     * C gives A, B, C.
     */
    private boolean linkAtHead(ListNode node) {
        if (this.head == null) {
            return setSingle(node);
        }
        node.next = this.head;
        node.prev = this.head.prev;
        this.head.prev = node;
        node.prev.next = node;
        return true;
    }

    private boolean setSingle(ListNode node) {
        this.head = node;
        node.next = node;
        node.prev = node;
        return true;
    }

    private final void unlink(ListNode node) {
        this.modCount += 1;
        this.count -= 1;
        // The last node leaves an empty ring, so head is cleared instead of splicing.
        if (this.count == 0) {
            this.head = null;
        } else {
            node.next.prev = node.prev;
            node.prev.next = node.next;
            // When the first element goes, its successor becomes the new first.
            if (this.head == node) {
                this.head = this.head.next;
            }
        }
        recycle(node);
    }

    private ListNode nodeAt(int index) {
        if ((index < 0) || (index >= this.count)) {
            throw new IndexOutOfBoundsException("Linkedlist does not have an entry " + index + ". Size is " + this.count);
        }
        ListNode node = this.head;

        // Walks from whichever end is nearer: forward from head, or backward through prev, since
        // head.prev is the last element. Example: count 10, index 8 takes two prev steps,
        // head.prev being index 9.
        if (index <= this.count >>> 1) {
            for (int i = 0; i < index; i++) {
                node = node.next;
            }
        } else {
            int steps = this.count - index;
            for (int j = 0; j < steps; j++) {
                node = node.prev;
            }
        }
        return node;
    }

    @Override
    public Object getFirstKey() {
        if (this.count == 0) {
            throw new NoSuchElementException();
        }
        return this.head.value;
    }

    @Override
    public Object getLast() {
        if (this.count == 0) {
            throw new NoSuchElementException();
        }
        return this.head.prev.value;
    }

    @Override
    public Object get(int index) {
        return nodeAt(index).value;
    }

    @Override
    public ObjectIterator listIterator() {
        return isEmpty() ? ObjectIteratorBase.EMPTY : new LinkedNodeListIterator(this, 0);
    }

    @Override
    public IIterator iterator() {
        return listIterator();
    }

    @Override
    public int keys(Object[] target, int offset) {
        ListNode current = this.head;
        for (int j = 0; j < this.count; j++) {
            // target must have count free slots from offset on.
            target[offset] = current.value;
            current = current.next;
            offset++;
        }
        return this.count;
    }

    @Override
    public int keys(Object[] target) {
        return keys(target, 0);
    }

    @Override
    public Object[] keys() {
        Object[] x = new Object[this.count];
        keys(x, 0);
        return x;
    }

    /**
     * Package accessors that let the iterator read and change the list's private state.
     */
    static int sizeOf(LinkedNodeList list) {
        return list.count;
    }

    static int modCountOf(LinkedNodeList list) {
        return list.modCount;
    }

    static ListNode nodeOf(LinkedNodeList list, int index) {
        return list.nodeAt(index);
    }

    static void unlinkNode(LinkedNodeList list, ListNode node) {
        list.unlink(node);
    }

}
