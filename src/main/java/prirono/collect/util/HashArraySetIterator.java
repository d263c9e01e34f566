package prirono.collect.util;

import prirono.Assertions;

/** The iterator for HashArraySets */
public final class HashArraySetIterator implements OrderedIterator
{
    final HashArraySet owner;       // Instance this iterator is iterating over.
    int        expectedVersion; // The owner's modCount this iterator expects.
    int        index;           // Index of current item in locations array.
    int        returned;        // Returned so far.
    boolean    atStart;         // True before the first item or after a remove.
    Object     pendingKey;      // Key of the last removed item.

    public HashArraySetIterator(HashArraySet owner)
    {
        this.owner            = owner;
        this.expectedVersion  = owner.modCount;
        this.returned         = 0;
        this.atStart          = true;
        this.pendingKey       = null;
        // Needs a non-empty owner, since head must be non-null; orderedIterator ensures this.
        this.index            = owner.head.index;
    }

    @Override public int count()   { return owner.count; }

    @Override
    public boolean hasNext()
    {
        if (expectedVersion != owner.modCount)
            Assertions.checkConcurrency(false, "Concurrent error. Version is "+owner.modCount+" expected "+expectedVersion+". Size="+owner.count);

        // Before the first item, or just after a remove, the item at index is still unreturned, so
        // one more exists while returned < count.
        if (atStart)    return returned <  owner.count;
        else            return returned+1 < owner.count;
    }

    @Override
    public Object nextKey()
    {
        if (expectedVersion != owner.modCount)
            Assertions.checkConcurrency(false, "Concurrent error. Version is "+owner.modCount+" expected "+expectedVersion+". Size="+owner.count);

        if (atStart)
        {
            atStart=false;
            pendingKey=null;
            return owner.locations[index].key;
        }
        // Follows the ring's next link, so order is list order, not array order.
        HashArraySetLocation next = owner.locations[index].next;  //  move to next position
        index = next.index;
        returned++;
        return next.key;
    }

    //  Removes the last accessed item.
    @Override
    public Object remove()
    {
        if (expectedVersion != owner.modCount)
            Assertions.checkConcurrency(false, "Concurrent error. Version is "+owner.modCount+" expected "+expectedVersion+". Size="+owner.count);

        // A second remove with no nextKey in between removes nothing and returns the previous key,
        // or null before the first item.
        if (atStart) return pendingKey;
        HashArraySetLocation n = owner.locations[index];       // node to remove

        atStart=true;
        pendingKey=n.key;
        if (n!=(HashArraySetLocation)HashArraySet.getMap(owner).remove(n.key)) Assertions.check(false, "prirono.j.util.HashArraySet.java(HashArraySet.java:504)");
        HashArraySet.unlink(owner, n);
        // n still links to its old successor; that successor's index is read after any slot swap,
        // so it is current.
        index = n.next.index;       //  move to next position
        // Takes over the owner's new modCount, so this iterator's own removal is not reported as
        // concurrent.
        expectedVersion=owner.modCount;
        return pendingKey;
    }
}
