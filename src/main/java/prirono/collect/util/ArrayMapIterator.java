/*
 * Walks an ArrayMap's entries by offset, reading its key and value lists again on each call. The
 * removed flag means the entry at index has not been handed out yet. The first advance only clears
 * the flag, later ones step index forward, and remove sets it again because the next entry slides
 * into the same offset. While the flag is set, key() and value() return the pair removed last, or
 * null before the first advance.
 */
package prirono.collect.util;

import java.util.NoSuchElementException;

public final class ArrayMapIterator implements MMapIterator {
    final ArrayMap map;
    private int index;
    private boolean removed;
    private Object removedKey;
    private Object removedValue;

    public ArrayMapIterator(ArrayMap arrayMap) {
        this.map = arrayMap;
        this.index = 0;
        this.removed = true;
    }

    @Override
    public boolean hasNext() {
        if (this.removed) {
            return this.index < ArrayMap.keysOf(this.map).size();
        }
        // Once the entry at index has been handed out, another entry exists only beyond it.
        return this.index + 1 < ArrayMap.keysOf(this.map).size();
    }

    @Override
    public Object next() {
        if (!advance()) throw new NoSuchElementException();
        return key();
    }

    @Override
    public Object nextValue() {
        if (!advance()) throw new NoSuchElementException();
        return value();
    }

    @Override
    public Object key() {
        if (this.removed) {
            return this.removedKey;
        }
        return ArrayMap.keysOf(this.map).get(this.index);
    }

    @Override
    public Object value() {
        if (this.removed) {
            return this.removedValue;
        }
        return ArrayMap.valuesOf(this.map).get(this.index);
    }

    @Override
    public Object remove() {
        // A second remove without advancing returns the same value and leaves the map unchanged.
        if (this.removed) {
            return this.removedValue;
        }
        this.removed = true;

        // Key and value are removed at the same offset so the lists stay aligned, and both are
        // kept for key() and value().
        this.removedKey = ArrayMap.keysOf(this.map).removeAt(this.index);
        this.removedValue = ArrayMap.valuesOf(this.map).removeAt(this.index);
        return this.removedValue;
    }

    @Override
    public boolean advance() {
        if (!hasNext()) {
            return false;
        }
        if (this.removed) {
            this.removed = false;
            this.removedValue = null;
            this.removedKey = null;
        } else {
            this.index += 1;
        }
        return true;
    }

    @Override
    public int size() {
        return ArrayMap.keysOf(this.map).size();
    }
}
