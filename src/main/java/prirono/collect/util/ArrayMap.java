/*
 * Stores key/value pairs in two parallel CircularArrayLists, where the entries at the same offset
 * in each list form one pair. Lookups scan the key list in order and use the matching offset to
 * read from or remove from the value list. Every change must therefore touch both lists at the
 * same offset to keep them aligned. ArrayMapIterator walks the pairs by reading the lists through
 * the package-level keysOf and valuesOf accessors.
 */
package prirono.collect.util;

import prirono.KeyedValue;
import prirono.util.ByteSource;
import prirono.util.TextAppendable;
import prirono.util.TextAppender;
import prirono.util.TextBuilder;

public final class ArrayMap implements ObjectMap, ByteSource, TextAppendable, KeyedValue {
    private final CircularArrayList keyList;
    private final CircularArrayList valueList;

    public ArrayMap() {
        // Starts both lists with room for four entries; they grow on demand.
        this(4);
    }

    public ArrayMap(int capacity) {
        this.keyList = new CircularArrayList(capacity);
        this.valueList = new CircularArrayList(capacity);
    }

    @Override
    public MMapIterator iterator() {
        return new ArrayMapIterator(this);
    }

    /**
     * Relies on value() returning the value of the key just returned by next(), so the two calls
     * must stay in this order.
     */
    public void putAllFrom(IMapIterator iterator) {
        while (iterator.hasNext()) {
            this.keyList.add(iterator.next());
            this.valueList.add(iterator.value());
        }
    }

    @Override
    public Object put(Object key, Object value) {
        // Appends without looking for an existing key, so a repeated key produces a second entry;
        // get and remove then act on the earliest one, and the result is always null.
        this.keyList.add(key);
        this.valueList.add(value);
        return null;
    }

    @Override
    public void putAll(MapCollection map) {
        if ((map == null) || (map.isEmpty())) {
            return;
        }
        putAllFrom(map.mapIterator());
    }

    @Override
    public Object remove(Object key) {
        // indexOf matches a null key by identity and any other key by equals.
        int n = this.keyList.indexOf(key);
        if (n < 0) {
            return null;
        }
        this.keyList.removeAt(n);
        // The value list is cut at the same offset as the key list, so the pairs behind it stay
        // matched.
        return this.valueList.removeAt(n);
    }

    @Override
    public Object getFirstKey() {
        return this.keyList.getFirstKey();
    }

    @Override
    public Object get(Object key) {
        int n = this.keyList.indexOf(key);
        if (n < 0) {
            return null;
        }
        return this.valueList.get(n);
    }

    @Override
    public boolean containsKey(Object key) {
        return this.keyList.containsKey(key);
    }

    @Override
    public boolean isEmpty() {
        return this.keyList.isEmpty();
    }

    @Override
    public int size() {
        return this.keyList.size();
    }

    @Override
    public MMapIterator mapIterator() {
        return new ArrayMapIterator(this);
    }

    @Override
    public Object[] keys() {
        return keyList.keys();
    }

    @Override
    public int keys(Object[] target) {
        return keyList.keys(target);
    }

    @Override
    public int keys(Object[] target, int offset) {
        return keyList.keys(target, offset);
    }

    @Override
    public TextAppender appendTo(TextAppender appender) {
        int i = 0;
        appender.append('{');
        while (i < this.keyList.size()) {
            if (i != 0) {
                appender.append(',');
            }
            appender.append(this.keyList.get(i)).append('=').append(this.valueList.get(i));
            i++;
        }
        appender.append('}');
        return appender;
    }

    @Override
    public String toString() {
        // Sizes the builder at 32 characters per entry as a starting estimate; an empty map starts
        // at zero capacity.
        return appendTo(new TextBuilder(this.keyList.size() * 32)).toString();
    }

    static CircularArrayList keysOf(ArrayMap map) {
        return map.keyList;
    }

    static CircularArrayList valuesOf(ArrayMap map) {
        return map.valueList;
    }
}
