/*
 * Maps object keys to primitive long values with separate chaining, so values are stored without
 * boxing. A null key is replaced by a private sentinel object on the way in and restored on the
 * way out, and get returns the configured default for missing keys. put prepends new entries to
 * their bucket chain and grows the table once the entry count reaches its length times the load
 * factor. The map keeps an XOR of key hashes that serves as its hashCode and as a quick first test
 * in equals.
 */
package prirono.collect.util;

import prirono.util.TextBuilder;

/**
 * A hash map from object keys to primitive long values.
 */
public final class LongValueHashMap
{
    private final static Object NULL_KEY = new Object();
    private final long        defaultValue;  // Return value for get(key) if key does not exist.
    private final float       loadFactor;    // Determine when to expand.
    /**
     * Also the bucket array length: the constructor and resize size the array from it, and put
     * compares size against it times the load factor.
     */
    private int         threshold;     // Current table capacity
    volatile LongHashEntry[] buckets;       // Table.
    volatile int               size;          // Number of entries.
    /**
     * Starts from a fixed nonzero seed; put XORs in each new key's hash.
     */
    volatile int               hashSum = 1052688;       // XOR of all key hash values.

    /** Constructs a LongValueHashMap. */
    public LongValueHashMap(long defaultValue) { this(defaultValue, 17, 0.75F);         }
    public LongValueHashMap(long n, int size, float load) // defaultValue, size, loadfactor
    {
        // Kept at least 1, so indexFor never takes a remainder by zero.
        this.threshold = Math.max(size, 1);
        this.loadFactor   = load;
        this.defaultValue = n;
        this.buckets = new LongHashEntry[threshold];
    }

    public long get(Object p)
    {
        Object k = maskNull(p);
        final int h = k.hashCode();
        int n=indexFor(h);
        for (LongHashEntry e=buckets[n]; e!=null; e=e.next)
            // Same hashcode and equals returns true.
            if ((h == e.hash) && (k == e || k.equals(e.key))) return e.value;
        return defaultValue;
    }

    public long put(Object p, long v)
    {
        Object k = maskNull(p);
        final int h = k.hashCode();
        int n=indexFor(h);
        for (LongHashEntry e=buckets[n]; e!=null; e=e.next)
            if ((h == e.hash) && (k == e || k.equals(e.key)))
            { long old = e.value;
              e.value = v;
              return old; }
        buckets[n] = new LongHashEntry(k, h, v, buckets[n]);
        hashSum ^= h;
        size++;
        // With the defaults 17 and 0.75 the limit is 12.75, so the 13th new key triggers a resize
        // to 33 buckets.
        if (size>=threshold*loadFactor)  resize();

        // An existing key returns its old value from the loop above, but a new key returns the
        // default, so a caller cannot tell a new key from one that held the default.
        return defaultValue;
    }

    /** Copies values from the last mapping table and rehashes them (index and ordering is changed here). */
    public void resize()
    {
        // Grows to twice minus one, e.g. 17 to 33; entries are relinked into the new table rather
        // than copied, and a chain's order may reverse.
        threshold = Math.max(2, threshold*2-1);
        final LongHashEntry[] old = buckets;
        buckets  = new LongHashEntry[threshold];

        for (int i=0;i<old.length;i++)
            for (LongHashEntry e=old[i],next; e!=null; e=next)
            {
                next = e.next;
                int x = indexFor(e.hash);
                e.next = buckets[x]; buckets[x] = e;
            }
    }

    /** Copies the keys into p starting at first and returns the number of entries. */
    public int copyKeys(Object[] p, int first)
    {
        int bucketLen = buckets.length;
        for (int i=0; i<bucketLen; i++)
            for (LongHashEntry e=buckets[i]; e!=null; e=e.next,first++)
                p[first] = unmaskNull(e.key);
        // Entries are written from first onward in bucket order, so p needs room for size slots
        // past first.
        return size;
    }
    public Object[] keys()
    {
        Object[] p=new Object[size];
        copyKeys(p,0);
        return p;
    }

    public int size() { return size; }

    @Override
    public int hashCode() { return hashSum; }
    @Override
    public boolean equals(Object p)
    {
        if (p==null || !(p instanceof LongValueHashMap)) return false;
        if (this==p) return true;
        LongValueHashMap q = (LongValueHashMap)p;

        // Maps with a different key-hash XOR or size cannot be equal, so such mismatches end here
        // without any lookup.
        if ((hashSum != q.hashSum) || (size != q.size)) return false;
        for (int i=0; i<buckets.length; i++)
            for (LongHashEntry e=buckets[i]; e!=null; e=e.next)
            {
                LongHashEntry j;
                for (j=q.buckets[q.indexFor(e.hash)]; j!=null; j=j.next)
                    if ((e.hash == j.hash) && (e.key == j.key || e.key.equals(j.key))) break;

                // Each entry must find a key with the same hash and an equal value in q; with
                // equal sizes this accounts for every entry in both maps.
                if (j==null || e.value != j.value) return false;
            }
        return true;
    }

    private Object maskNull(Object k) { return k == null ? NULL_KEY : k; }
    private Object unmaskNull(Object k) { return k == NULL_KEY ? null : k; }
    private int indexFor(int h)
    {
        // Java's % keeps the sign of h, so a negative remainder is shifted up: h = -5 with 17
        // buckets gives -5, then 12.
        int n = h % buckets.length;
        return (n<0 ? n+buckets.length : n);
    }
    @Override
    public String toString()
                                             {
                                                 TextBuilder s = new TextBuilder(size*2*4+8);
                                                 int bucketLen = buckets.length;

                                                 if (size!=0)
                                                 {
                                                     s.append('{');
                                                     for (int i=0; i<bucketLen; i++)
                                                         for (LongHashEntry e=buckets[i]; e!=null; e=e.next)
                                                         {
                                                             if (e.key==NULL_KEY)
                                                                 s.append("null");
                                                             else
                                                                 s.append(e.key.toString());

                                                             s.append('=');
                                                             s.appendLong(e.value);
                                                             s.append(',');
                                                         }
                                                     // Each entry ends with a comma, so the last comma is
                                                     // overwritten with the closing brace.
                                                     s.setCharAt(s.length()-1, '}');
                                                     return s.toString();
                                                 }
                                                 return "{}";
                                             }
}
