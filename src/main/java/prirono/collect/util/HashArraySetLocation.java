package prirono.collect.util;

/** The single location part of the HashArraySet. */
public final class HashArraySetLocation
{
    final Object key;
    /**
     * Cached once; isLinked recomputes it, so a key whose hashCode changed shows up in
     * verifyIntegrity.
     */
    final int        hash;   // Caching of the hash value.
    int              index;  // Location of this in the array
    HashArraySetLocation next=this, prev=this;

    /**
     * Equality is based both on hash and on equality of key, however
     * equality of the index is never verified.
     * Equality may be true with null elements.
     */
    @Override
    public boolean equals(Object p)
    {
        if (!(p instanceof HashArraySetLocation)) return false;
        HashArraySetLocation o = (HashArraySetLocation) p;

        // The same reference, two null keys included, is equal without calling equals; otherwise
        // the hash is compared before equals.
        if (key==o.key) return true;
        return (hash == o.hash) && (o.key!=null) && (o.key.equals(key));
    }

    /** Predefine hashcode to reduce calculations on the location. */
    @Override
    public int hashCode() { return hash; }

    /**
     * index must equal the slot this location occupies in the set's locations array.
     */
    public HashArraySetLocation(Object e, int index)
    {
        key=e;
        this.index = index;
        hash = (e==null) ? 0 : e.hashCode();
    }

    /**
     * Splices this between entry and entry.next and updates both neighbours, so the ring stays
     * closed.
     */
    public void insertAfter(HashArraySetLocation entry)
    {
        prev = entry;
        next=entry.next;
        entry.next = this;
        next.prev=this;
    }

    /**
     * The neighbours skip this location, but its own next and prev are left pointing at them.
     */
    public void unlink()
    {
        prev.next = next;
        next.prev = prev;
    }

    public boolean isLinked() { return next!=null && prev!=null && next.prev==this && prev.next==this && (key==null ? 0 : key.hashCode())==hash; }


    @Override
    public String toString()
    { return "HashArraySetLocation(" + key + "," + index + "," + hash + "," + System.identityHashCode(this) + "," + System.identityHashCode(prev) + "," + System.identityHashCode(next) + ")"; }
}
