package prirono.collect.util;

/**
 * A read view of a map; as a Collection it holds the keys.
 */
public interface MapCollection extends Collection {
    /** The shared empty map. */
    MapCollection EMPTY_MAP = new EmptyMap();

    /** Same as EMPTY_MAP. */
    MapCollection EMPTY = EMPTY_MAP;

    /** The value for the key, or null. */
    Object get(Object key);

    /** Iterator over the entries: next gives a key, value its value. */
    IMapIterator mapIterator();

    /** Iterator over the entries as stored; by default the same as mapIterator. */
    default IMapIterator entryIterator() {
        return mapIterator();
    }

    /** Same as mapIterator. */
    default IMapIterator baseMapIterator() {
        return mapIterator();
    }

    /** Same as mapIterator. */
    default IMapIterator baseIterator() {
        return mapIterator();
    }
}
