package prirono.collect.util;

/**
 * This file is for returning a minimal iterator for the case where only one
 * single key and value is available to be returned by the iterator.<br>
 */
public final class SingleEntryIterator implements IMapIterator
{
    private final   Object key;
    private         Object value;
    private         boolean consumed;

    /**
     * True until nextKey or nextValue is first called; either one consumes the single entry.
     */
    @Override public boolean         hasNext() { return consumed == false; }
    @Override public Object              nextValue()          { consumed = true; return value; }
    /**
     * Stays 1 after the entry is consumed, and getValue still returns the value then.
     */
    @Override public int             count()    { return 1;     }
    @Override public Object              nextKey()      { consumed = true; return key;   }
    @Override public Object              getValue()      { return value; }
    @Override public Object              key()      { return key; }

    public SingleEntryIterator(Object key, Object value)
    {
        this.key = key; this.value = value; consumed = false;
    }
}
