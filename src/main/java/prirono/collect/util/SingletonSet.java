/*
 * Read-only set of one element that answers every query from that single field: membership uses
 * equals with null matching only null, and positional reads ignore their index.
 */
package prirono.collect.util;

/**
 * SingletonSet is a minimal, read-only implementation of a set holding
 * exactly one element.
 */
public final class SingletonSet implements SetView
{
    private final   Object element;
    public SingletonSet(Object e) { element = e; }

    @Override public int             size()     { return 1; }
    @Override public Object              getFirstKey() { return element; }

    /**
     * Every index, in range or not, returns the element.
     */
    @Override public Object              keyAt(int i)      { return element; }
    @Override public Object[]            keys()         { return new Object[] { element }; }

    @Override public int             keys(Object[] p)           { p[0] = element; return 1; }
    @Override public int             keys(Object[] p, int first) { p[first] = element; return 1;}

    @Override public boolean         containsKey(Object p)          { return (p==null ? element==null : p.equals(element)); }
    @Override public boolean         isEmpty()      { return false; }

    @Override public Object              getLastKey()       { return element; }

    @Override public String          toString() { return "[" + element + "]"; }

    /**
     * The element becomes the iterator's key with a null value, so only key reads are meaningful.
     */
    @Override public IIterator iterator() { return new SingleEntryIterator(element, null); }
}
