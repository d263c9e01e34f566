/*
 * Keeps an ordered list in a ring buffer: elements fill count consecutive slots from head,
 * wrapping past the array end to slot 0. tail is the slot just after the last element, so tail
 * equals head both when the list is empty and when it is full. Logical offsets become slots
 * through wrapIndex and turn back into offsets through toOffset. Every change to head or tail goes
 * through extendTail, extendHead, advanceHead or retreatTail, which keep count in step and bump
 * modCount for CircularArrayListIterator. Adds call ensureCapacity first, which reallocates and
 * unwraps the ring with head at 0 once the array would overflow.
 */
package prirono.collect.util;

import java.util.NoSuchElementException;

import prirono.Assertions;
import prirono.KeyedValue;
import prirono.util.ByteArrays;
import prirono.util.ByteSource;

public final class CircularArrayList implements ObjectList, ByteSource, KeyedValue {
    // circular array list; the backing array grows when it runs full
    protected Object[] elements;
    private int head;
    private int tail;
    private int count;
    /**
     * Bumped by each structural change; iterators compare it to notice changes they did not make.
     */
    private int modCount = 0;

    @Override
    public boolean containsKey(Object value) {
        return indexOfFrom(0, value) >= 0;
    }

    public int indexOfFrom(int start, Object value) {
        // Also covers a start past the end, so any non-negative start is accepted.
        if ((this.count == 0) || (start >= this.count)) {
            return -1;
        }

        int begin = wrapIndex(start);
        // The scan runs in up to two pieces: from begin up to tail if that range does not wrap,
        // otherwise to the array end and then from slot 0 up to tail. Example: 8 slots, head 6,
        // count 4 fills slots 6, 7, 0, 1 with tail 2; start 1 gives begin 7, so slot 7 and then
        // slots 0 and 1 are checked, and a hit at slot 0 reports offset 2.
        int end = begin < this.tail ? this.tail : this.elements.length;
        int i;
        // null is matched by identity, other values by equals with the argument as receiver.
        if (value == null) {
            for (i = begin; i < end; i++) {
                if (this.elements[i] == null) {
                    return toOffset(i);
                }
            }
            if (begin >= this.tail) {
                for (i = 0; i < this.tail; i++) {
                    if (this.elements[i] == null) {
                        return toOffset(i);
                    }
                }
            }
        } else {
            for (i = begin; i < end; i++) {
                Object element = this.elements[i];
                if (value.equals(element)) {
                    return toOffset(i);
                }
            }
            if (begin >= this.tail) {
                for (i = 0; i < this.tail; i++) {
                    Object element = this.elements[i];
                    if (value.equals(element)) {
                        return toOffset(i);
                    }
                }
            }
        }
        return -1;
    }

    public boolean removeElement(Object value) {
        int index = indexOfFrom(0, value);
        if (index >= 0) {
            removeAt(index);
            return true;
        }
        return false;
    }

    @Override
    public Object[] keys() {
    	Object[] array = new Object[count];
    	keys(array, 0);
    	return array;
    }

    public CircularArrayList(Object[] source, int offset, int length, boolean copy) {
        if (source == null) {
            Assertions.checkArgument(false, "Arraylist created with nullpointer.");
        }

        if (offset < 0) {
            Assertions.checkArgument(false, "Arraylist must be with a positiv offset.");
        }

        if (length < 0) {
            Assertions.checkArgument(false, "Arraylist cannot be initialized with a negative size of elements");
        }

        // Copying places the elements at slot 0. Without copying, the list shares source and
        // starts at offset, so each array sees changes to the other until a resize allocates a new
        // one.
        if (copy) {
            if (length == 0) {
                this.elements = ByteArrays.EMPTY_OBJECTS;
            } else {
                this.elements = new Object[length];
                System.arraycopy(source, offset, this.elements, 0, length);
            }
            this.head = 0;
        } else {
            this.elements = source;
            this.head = offset;
        }
        // extendTail sets count to length and wraps tail to 0 when the elements end exactly at the
        // array end.
        this.tail = this.head;
        extendTail(length);
    }

    public CircularArrayList(Object[] source, boolean copy) {
        this(source, 0, source.length, copy);
    }

    public CircularArrayList(Collection collection) {
        if (collection.isEmpty()) {
            this.elements = ByteArrays.EMPTY_OBJECTS;
        } else {
            this.elements = new Object[collection.size()];
            // head and tail stay at their default 0; extendTail wraps tail back to 0 because the
            // array is exactly full.
            collection.keys(this.elements);
            extendTail(collection.size());
        }
    }

    public CircularArrayList(int capacity) {
        this(capacity, false);
    }

    public CircularArrayList(int capacity, boolean flag) {
        if (capacity < 0) {
            Assertions.checkArgument(false, "Arraylist must be initialized with at least 0 elements. Was " + capacity);
        }

        // A zero capacity uses the shared empty array, and the first add grows it through
        // ensureCapacity.
        if (capacity == 0) {
            this.elements = ByteArrays.EMPTY_OBJECTS;
        }else if (flag) {
            this.elements = new Object[capacity];
        } else {
            this.elements = new Object[capacity];
        }
        this.tail = 0;
        this.head = 0;
        this.count = 0;
    }

    public CircularArrayList() {
        this(30);
    }

    public int indexOf(Object value) {
        return indexOfFrom(0, value);
    }

    @Override
    public boolean add(Object value) {
        // Reserving first keeps count below the array length, so the tail slot is free to write.
        ensureCapacity(1);
        this.elements[this.tail] = value;
        extendTail(1);
        return true;
    }

    public void addFirst(Object value) {
        ensureCapacity(1);
        // Moves head back one slot, wrapping from 0 to the last slot, before writing there.
        extendHead(1);
        this.elements[this.head] = value;
    }

    @Override
    public void append(Object value) {
        add(value);

    }

    /** Same as add: appends at the end. */
    public boolean addLast(Object value) {
        return add(value);
    }

    public boolean addAll(Object[] values) {
        if ((values == null) || (values.length == 0)) {
            return false;
        }
        ensureCapacity(values.length);
        // Fills from tail up to the array end, then continues at slot 0. Example without a resize:
        // 10 slots, tail 8, five values; two go to slots 8 and 9 and three to slots 0 to 2.
        int i = Math.min(values.length, this.elements.length - this.tail);
        System.arraycopy(values, 0, this.elements, this.tail, i);
        if (values.length > i) {
            System.arraycopy(values, i, this.elements, 0, values.length - i);
        }
        extendTail(values.length);
        return true;
    }

    @Override
    public boolean addAll(Collection collection) {
        if ((collection == null) || (collection.isEmpty())) {
            return false;
        }
        int size = collection.size();
        ensureCapacity(size);
        // Fast path when the new elements fit without wrapping: the collection writes straight
        // into the backing array; otherwise its values go through a temporary array.
        if (this.tail + size <= this.elements.length) {
            collection.keys(this.elements, this.tail);
            extendTail(size);
            return true;
        }
        Object[] values = collection.keys();
        return addAll(values);
    }

    public boolean addAll(SetView setView) {
        if ((setView == null) || (setView.isEmpty())) {
            return false;
        }
        ensureCapacity(setView.size());

        int size = setView.size();
        // Capacity was reserved above, so each write lands in a free slot.
        for (int i = 0; i < size; i++) {
            this.elements[this.tail] = setView.get(i);
            extendTail(1);
        }
        return true;
    }

    public void addAll(CircularArrayList other) {
        // Adding a list to itself copies a snapshot first; draining it as below would never end,
        // because each element taken from the front would be appended again.
        if (other == this) {
            addAll(keys());
            return;
        }
        ensureCapacity(other.size());
        // Drains other: each element is removed from its front and appended here, so other is left
        // empty.
        while (other.size() > 0) {
            append(other.removeFirst());
        }
    }

    public Object removeAt(int index) {
        Object entry;
        if ((index < 0) || (index >= this.count)) {
            throw new IndexOutOfBoundsException(index + " of " + this.count);
        }
        if(index == this.count){
        	entry =removeLast();
        }
        else if(index == 0){
        	entry = removeFirst();
        }
        else {
            int wrappedIndex = wrapIndex(index);
            entry = this.elements[wrappedIndex];
            this.elements[wrappedIndex] = null;
            // close the gap from whichever end is nearer
            if (index < this.count / 2) {
                if (this.head < wrappedIndex) {
                    System.arraycopy(this.elements, this.head, this.elements, this.head + 1, index);
                } else {
                    // The run from head to the gap wraps: slots 0 up to the gap shift up one, the
                    // last array slot is carried into slot 0, then head up to the next-to-last
                    // slot shifts up. Example: 8 slots, head 6, removing offset 2 at slot 0 copies
                    // slot 7 into slot 0 and slot 6 into slot 7, then head advances to 7.
                    System.arraycopy(this.elements, 0, this.elements, 1, wrappedIndex);

                    this.elements[0] = this.elements[this.elements.length - 1];
                    // When head is the last slot, the carry into slot 0 has already moved its
                    // element.
                    if(this.head != this.elements.length - 1){
                    System.arraycopy(this.elements, this.head, this.elements, this.head + 1,
                            this.elements.length - this.head - 1);}
                }
                this.elements[this.head] = null;
                advanceHead(1);
            } else {
                // nodeI counts the elements from the removed offset to the end; if tail minus
                // nodeI is not negative, those slots do not wrap and one copy closes the gap.
                int nodeI = this.count - index;
                if (this.tail - nodeI >= 0) {
                    System.arraycopy(this.elements, this.tail - nodeI + 1, this.elements, this.tail - nodeI,
                            nodeI - 1);
                } else {
                    System.arraycopy(this.elements, wrappedIndex + 1, this.elements, wrappedIndex,
                            this.elements.length - wrappedIndex - 1);
                    if (this.tail != 0) {
                        this.elements[(this.elements.length - 1)] = this.elements[0];
                        System.arraycopy(this.elements, 1, this.elements, 0, this.tail - 1);
                    }
                }
                // retreatTail returns the vacated slot before it may reset tail to 0, so the stale
                // reference is cleared in the right place.
                int lastSlot = retreatTail(1);
                this.elements[lastSlot] = null;
            }
        }
        return entry;
    }

    public void clear() {
        if (this.count == 0) {
            return;
        }
        int end = this.head + this.count;
        int endPos = Math.min(this.elements.length, end);
        // When head plus count passes the array end the run wraps, so slots 0 up to tail are
        // cleared too.
        if (this.elements.length < end) {
            for (int i = 0; i < this.tail; i++) {
                this.elements[i] = null;
            }
        }
        for (int i = this.head; i < endPos; i++) {
            this.elements[i] = null;
        }
        this.head = 0;
        this.tail = 0;
        this.count = 0;
        this.modCount += 1;
    }

    @Override
    public int size() {
        return this.count;
    }

    @Override
    public boolean isEmpty() {
        return this.count == 0;
    }

    @Override
    public Object getFirstKey() {
        if (this.count == 0) {
            throw new NoSuchElementException();
        }
        return this.elements[this.head];
    }

    @Override
    public Object getLast() {
        if (this.count == 0) {
            throw new NoSuchElementException();
        }
        // The last element sits at offset count - 1, translated to its slot.
        int i = wrapIndex(this.count - 1);
        return this.elements[i];
    }

    public Object removeFirst() {
        if (this.count == 0) {
            throw new NoSuchElementException();
        }
        Object element = this.elements[this.head];
        this.elements[this.head] = null;
        advanceHead(1);
        return element;
    }

    public Object removeLast() {
        if (this.count == 0) {
            throw new NoSuchElementException();
        }
        int i = retreatTail(1);
        Object element = this.elements[i];
        this.elements[i] = null;
        return element;
    }

    @Override
    public Object get(int index) {
        if ((index < 0) || (index >= this.count)) {
            throw new IndexOutOfBoundsException(index + " of " + this.count + " (" + this.head + ")");
        }

        int i = wrapIndex(index);
        return this.elements[i];
    }

    @Override
    public int keys(Object[] target, int offset) {
        if (target == null) {
            Assertions.checkArgument(false, "toArray called with nullpointer");
        }

        // Copies in two pieces: from head to the array end, then from slot 0 for the rest; target
        // needs count free slots starting at offset.
        int k = Math.min(this.count, this.elements.length - this.head);
        System.arraycopy(this.elements, this.head, target, offset, k);
        if (k != this.count) {
            System.arraycopy(this.elements, 0, target, offset + k, this.count - k);
        }
        return this.count;
    }

    @Override
    public int keys(Object[] target) {
        return keys(target, 0);
    }

    /**
     * Skips the bounds check; callers must pass an offset below count.
     */
    protected Object rawGet(int index) {
        int i = wrapIndex(index);
        return this.elements[i];
    }

    /**
     * Maps a slot back to a logical offset. Example: 8 slots, head 6, slot 1 is offset 3.
     */
    private int toOffset(int slot) {
        slot -= this.head;
        if (slot < 0) {
            return slot + this.elements.length;
        }
        return slot;
    }

    /**
     * Maps a logical offset to a slot with a single wrap, so index must be below the array length.
     * Example: 8 slots, head 6, offset 3 is slot 1.
     */
    private int wrapIndex(int index) {
        index += this.head;
        if (index >= this.elements.length) {
            return index - this.elements.length;
        }
        return index;
    }

    private void extendTail(int amount) {
        this.modCount += 1;
        this.tail += amount;
        if (this.tail >= this.elements.length) {
            this.tail -= this.elements.length;
        }
        this.count += amount;
    }

    private void extendHead(int amount) {
        this.modCount += 1;
        this.head -= amount;
        if (this.head < 0) {
            this.head += this.elements.length;
        }
        this.count += amount;
    }

    private void advanceHead(int amount) {
        this.modCount += 1;
        this.head += amount;
        if (this.head >= this.elements.length) {
            this.head -= this.elements.length;
        }
        this.count -= amount;
        // An emptied list resets head and tail to 0, so the next adds start at slot 0.
        if (this.count == 0) {
            this.head = 0;
            this.tail = 0;
        }
    }

    private int retreatTail(int amount) {
        this.modCount += 1;
        this.tail -= amount;
        if (this.tail < 0) {
            this.tail += this.elements.length;
        }
        this.count -= amount;
        // The vacated slot is captured before the reset below, which would move tail to 0.
        int i = this.tail;
        if (this.count == 0) {
            this.head = 0;
            this.tail = 0;
        }
        return i;
    }

    private void ensureCapacity(int extra) {
        if (this.count + extra > this.elements.length) {
            // Grows by half or to count plus twice the request, whichever is larger. Examples: 4
            // full slots plus one add gives max(6, 6) = 6; an empty array plus one add gives 2; 4
            // full slots plus an addAll of 10 gives max(6, 24) = 24.
            int i = Math.max(this.elements.length * 3 / 2, this.count + extra * 2);
            resize(i);
        }
    }

    private void resize(int capacity) {
        Object[] resized = new Object[capacity];
        // Unwraps the ring into the new array, so head becomes 0 and tail becomes count.
        int firstPart = Math.min(this.count, this.elements.length - this.head);
        System.arraycopy(this.elements, this.head, resized, 0, firstPart);
        if (firstPart != this.count) {
            System.arraycopy(this.elements, 0, resized, firstPart, this.count - firstPart);
        }
        this.head = 0;
        this.tail = this.count;
        this.elements = resized;
    }

    @Override
    public ObjectIterator listIterator() {
        // An empty list hands out the shared empty iterator, which does not follow elements added
        // later.
        return isEmpty() ? ObjectIteratorBase.EMPTY : new CircularArrayListIterator(this, 0);
    }

    @Override
    public IIterator iterator() {
        return listIterator();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CircularArrayList)) {
            return false;
        }
        CircularArrayList otherList = (CircularArrayList) other;
        if (this.count != otherList.size()) {
            return false;
        }
        for (int i = 0; i < this.count; i++) {
            Object mine = get(i);
            Object theirs = otherList.get(i);
            if (mine == null) {
                if (theirs != null) {
                    return false;
                }
            } else if (!mine.equals(theirs)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        for (int i = 0; i < this.count; i++) {
            Object element = get(i);
            // Same 31-based formula as java.util.List.hashCode, with null counting as 0, so lists
            // that are equal by equals get equal hashes.
            hash = 31 * hash + (element == null ? 0 : element.hashCode());
        }
        return hash;
    }

    /**
     * Package accessors used by CircularArrayListIterator.
     */
    static int sizeOf(CircularArrayList list) {
        return list.count;
    }

    static int modCountOf(CircularArrayList list) {
        return list.modCount;
    }
}
