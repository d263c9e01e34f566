package prirono.collect.util;

import java.util.NoSuchElementException;

import prirono.util.ByteArrays;

/**
 * A collection that is always empty.<br>
 * To minimize overhead we share a minimal implementation of a collection that
 * is guaranteed to be empty and never change.
 */
public class EmptyCollection implements Collection
{
    /** The shared empty map */
    public final static MapCollection EMPTY_MAP = new EmptyMap();



    /**
     * Package-private, so only classes in this package can create one; EMPTY_MAP is the shared
     * instance.
     */
    EmptyCollection() {}



    @Override public final boolean isEmpty()       { return true; }

    @Override public final int     keys(Object[] p)           { return 0; }
    @Override public final int     keys(Object[] p, int first) { return 0; }
    @Override public final boolean containsKey(Object p)          { return false; }
    @Override public final int     size()        { return 0; }
    @Override public final Object[] keys()         { return ByteArrays.EMPTY_OBJECTS; }
    /**
     * An empty collection has no first key, so this always throws instead of returning null.
     */
    @Override public final Object  getFirstKey()    { throw new NoSuchElementException(); }

    public final IMapIterator             entryIterator()            { return EmptyIterator.INSTANCE; }
    /**
     * Hands out the shared stateless iterator, so iterating allocates nothing.
     */
    @Override public        IIterator                  iterator()         { return entryIterator(); }



    /** String representation of the empty collection */
    @Override
    public final String toString()
    {
        return "[]";
    }
}
