package prirono.collect.util;

import prirono.KeyedValue;

/**
 * This implementation of an empty MapCollection and KeyedValue effectively means
 * that a call to get(key) will always return null.
 * <p>
 * It is never necessary to create an instance of this class as there will always
 * be at least one instance in scope, namely EmptyCollection.EMPTY_MAP.
 */
public final class EmptyMap extends EmptyCollection implements MapCollection, KeyedValue
{
    /**
     * Every key is absent, so this is null for any key, null included, and callers cannot tell
     * absence from a null value.
     */
    @Override public Object   get(Object p) { return null; }

    /** Returns the shared empty iterator */
    @Override public IMapIterator mapIterator() { return EmptyIterator.INSTANCE; }
}
