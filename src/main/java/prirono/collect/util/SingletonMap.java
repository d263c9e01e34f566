/*
 * Read-only map of one key to one value; lookups compare with equals, with a null key matching
 * only null. Its three iterator methods each return a fresh SingleEntryIterator over the pair.
 */
package prirono.collect.util;

/**
 * SingletonMap is a minimal, read-only implementation of a MapCollection
 * holding exactly one key and its value.
 */
public final class SingletonMap implements MapCollection
{
    private final   Object key;
    private         Object value;
    public SingletonMap(Object k, Object v) { key = k; value = v; }

    @Override public int             size()     { return 1; }
    @Override public Object              getFirstKey() { return key; }

    /**
     * Returns null both for a missing key and for a stored null value.
     */
    @Override public Object              get(Object p) { return containsKey(p) ? value : null; }
    @Override public boolean         containsKey(Object p)          { return (p==null ? key==null : p.equals(key)); }

    @Override public Object[]        keys()         { return new Object[] { key }; }
    /**
     * Writes only index 0 and returns 1, so p needs at least one slot.
     */
    @Override public int             keys(Object[] p)           { p[0] = key; return 1; }
    @Override public int             keys(Object[] p, int first) { p[first] = key; return 1;}

    @Override public boolean         isEmpty()      { return false; }

    @Override public IMapIterator entryIterator()     { return new SingleEntryIterator(key, value); }
    @Override public IMapIterator mapIterator()     { return entryIterator(); }
    @Override public IIterator iterator()     { return entryIterator(); }

    @Override public String          toString() { return "{" + key + "->" + value + "}"; }
}
