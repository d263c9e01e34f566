/*
 * A stateless iterator over nothing, shared through one package-visible instance so empty
 * collections need not allocate an iterator. hasNext is always false and count is zero, and every
 * call that would read, advance or remove throws a RuntimeException naming that call.
 */
package prirono.collect.util;

/**
 * The shared iterator over no elements.
 */
public final class EmptyIterator implements MMapIterator, IterableMarker
{
    /**
     * The one shared instance; the class has no fields, so every user sees the same behaviour.
     */
    static final EmptyIterator INSTANCE = new EmptyIterator();

    @Override public boolean         hasNext() { return false; }

    @Override
    public Object              nextValue()
    {
        throw new RuntimeException("nextValue call on empty iterator");
    }

    @Override
    public Object              remove()
    {
        throw new RuntimeException("remove call on empty iterator");
    }

    @Override
    public Object              getValue()
    {
        throw new RuntimeException("getValue call on empty iterator");
    }

    @Override public int             count()    { return 0; }
    @Override public Object              key()      { throw new RuntimeException("key call on empty iterator"); }
    @Override
    public Object              nextKey()
    {
        throw new RuntimeException("nextKey call on empty iterator");
    }
}
