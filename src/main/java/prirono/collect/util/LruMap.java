/*
 * Keeps key-value pairs in a HashMap whose values are heap nodes, with a LocatorHeap ordering
 * those nodes by the sink supplied at construction. put either updates an existing node and asks
 * the heap to reposition it, or adds a new node; remove and evictOldest take nodes out of both the
 * map and the heap. Removed nodes go to a pool of at most 16 for reuse by later puts, so a node's
 * contents must be read before it is recycled.
 */
package prirono.collect.util;

import prirono.util.ListNode;
import prirono.util.LocatorHeap;
import prirono.util.LocatorImpl;

/**
 * A LruMap is a simple LRU cache.
 * It uses a minimum amount of objects for maintaining a Lru cache by recycling
 * up to 16 removed entries.
 */
public final class LruMap implements MapCollection
{
    private final CircularArrayList entryPool = new CircularArrayList(16);
    private final HashMap     map = new HashMap();
    // A node's key is the stored value, which order sorts by; the node's value is the map key.
    private final LocatorHeap    order;

    public LruMap(LruNodeSink sequence)
    {
        this.order=new LocatorHeap(sequence);
    }

    @Override public boolean           containsKey(Object p) { return map.containsKey(p); }
    @Override public int               keys(Object[] p)      { return keys(p,0); }
    @Override public IMapIterator      entryIterator()           { return isEmpty() ? MMapIterator.EMPTY : new EntryIterator(this, map.iterator()); }
    @Override public IMapIterator      mapIterator()           { return isEmpty() ? MMapIterator.EMPTY : new ValueIterator(this, map.iterator()); }
    @Override public int               size()        { return map.size(); }
    public Object            newestValue() { return order.peekKey(); }
    @Override public boolean           isEmpty()     { return map.isEmpty(); }

    @Override public Object[]          keys()  { Object[] p = new Object[size()]; keys(p,0); return p; }
    @Override public int               keys(Object[] nodes, int firstEntryOf)
                             {
                                 return map.keys(nodes, firstEntryOf);
                             }

    /**
     * A pooled node is reused by overwriting both fields; a fresh one is built with the same
     * value-then-key layout.
     */
    private ListNode         newEntry(Object k, Object v)
    {
        ListNode e;
        // Find an object to recycle ..
        if (entryPool.isEmpty())
            e = new LocatorImpl(v,k);
        else
        {
            e = (ListNode)entryPool.removeLast();
            e.replaceKey(v);
            e.setValue(k);
        }
        return e;
    }
    private void recycle(ListNode o)
    {
        // Past 16 pooled nodes the rest are left to the garbage collector, and pooled nodes have
        // both fields nulled so they keep no old keys or values reachable.
        if (entryPool.size()<16)
        { entryPool.add(o); // Clear the object pointers.
          o.setValue(null); o.replaceKey(null); }
    }
    @Override public IIterator         iterator()    { return entryIterator(); }
    /**
     * The heap's top node holds the map key in its value, so this returns a key, or null when
     * empty.
     */
    @Override public Object            getFirstKey() { ListNode n=order.peek(); return n==null ? null : n.getValue(); }
    @Override public Object            get(Object k) { ListNode m=(ListNode)map.get(k); return m==null ? null : m.getKey(); }
    public Object            put(Object k, Object v)
                             {
                                 ListNode e = (ListNode)map.get(k);
                                 if (e!=null)
                                 {
                                     Object l = e.replaceKey(v);
                                     // The value is what the heap orders by, so the node must be
                                     // repositioned after it changes.
                                     order.update(e);
                                     return l;
                                 }
                                 else
                                 {
                                     ListNode m = newEntry(k, v);
                                     map.put(k, m);
                                     order.add(m); // insert
                                     return null;
                                 }
                             }

    public Object            remove(Object p)
                             {
                                 ListNode e = (ListNode)map.remove(p);
                                 if (e==null) return null;

                                 order.remove(e);
                                 // Read before recycle, which nulls the node's fields.
                                 Object v = e.getKey();
                                 recycle(e);
                                 return v;
                             }

    public Object            evictOldest()
                             {
                                 if (order.isEmpty()) return null;

                                 // Simply remove the first entry
                                 ListNode e = order.removeMin();
                                 // The key is taken before recycle clears the node, and is then
                                 // used to drop the map entry.
                                 Object k=e.getValue();
                                 recycle(e);
                                 map.remove(k);
                                 return k;
                             }
}
