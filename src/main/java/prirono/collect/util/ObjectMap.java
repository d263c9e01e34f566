package prirono.collect.util;

/**
 * A map that can be changed.
 */
public interface ObjectMap extends MapCollection {
    /** Stores the value under the key and returns the value it replaced, or null. */
    Object put(Object key, Object value);

    /** Removes the key and returns its value, or null. */
    Object remove(Object key);

    /** Puts every entry of the given map. */
    void putAll(MapCollection map);

    @Override
    MMapIterator iterator();
}
