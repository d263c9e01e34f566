package prirono.collect.util;

import java.util.NoSuchElementException;

import prirono.Assertions;
import prirono.Logger;

/**
 * HashArraySet holds a set of elements which supports efficient set operations
 * (add, remove) as well as access by index.<br>
 * The implementation in detail:<br>
 * HashArraySet maintains an array of active locations and a hashmap.
 * Each location is indexed from 0 to size-1.
 * The hashmap maps each key to its location.
 * The locations form a circular doubly linked list starting at head.
 * Start from the front of the list and walk to the back
 * of the list and one ends up with the correct ordering.
 * As a location is removed the following steps take place:<br>
 * If the location removed is located at the front of the list, front is
 * updated to next location.<br>
 * Consider the last valid location, CHILD, located at size-1.
 * CHILD is moved into the index of the removed location PARENT.
 * Again as an item is added
 * <ul>
 * <li>First consult the hashmap.  If the instance was found to be present,
 * no further action is necessary.</li>
 * <li>Insert the location into the location array at size and add it into
 * the map.</li>
 * <li>If the list is empty the location becomes the front.</li>
 * <li>Else it is linked in at the back of the list, or becomes the new front
 * when added first.</li>
 * </ul>
 */
public final class HashArraySet implements MutableSet
{
    private static final HashArraySetLocation[] EMPTY_LOCATIONS = new HashArraySetLocation[0];
    /**
     * For i below count, locations[i].index == i; slots at or above count are null.
     */
    HashArraySetLocation[] locations;   // index from 0->size-1 indicates the location
    HashArraySetLocation head;          // point to start of link
    private final HashMap map;          // maps each key to its location
    int count;                          // number of elements

    /**
     * Bumped on every insert, unlink and clear; iterators compare it to detect changes made around
     * them.
     */
    int modCount;                       // simple variable for updating versions

    /** Constructs a HashArraySet with the initial capacity specified */
    public HashArraySet(int initialCapacity)
    {
        count = 0;
        map = new HashMap(initialCapacity);

        // Zero or negative capacity shares the empty array; the first insert then grows it to 2.
        if (initialCapacity < 1) locations = EMPTY_LOCATIONS;
        else locations = new HashArraySetLocation[initialCapacity];
    }

    /**
     * Copies the elements in list order into np, starting at index first.
     *
     * @return The number of elements in the collection
     */
    @Override
    public int keys(Object[] np, int first)
    {
        // Walks the ring from head exactly count steps, so keys come out in list order; np needs
        // first+count slots.
        if (count==0) return count;

        int seen=0;
        HashArraySetLocation c = head;

        while (seen<count)
        {
            np[first] = c.key;
            c = c.next;
            seen++;
            first++;
        }

        return count;
    }

    @Override public int   keys(Object[] p)  { return keys(p, 0); }
    @Override public int   size()      { return count; }
    @Override public boolean    isEmpty()   { return count==0; }
    @Override public boolean containsKey(Object p)       { return map.containsKey(p); }

    @Override
    public Object getFirstKey() {
        if (head==null) throw new NoSuchElementException();
        return head.key;
    }
    @Override
    public Object[] keys() {
        Object[] p = new Object[count];
        keys(p,0);
        return p;
    }


    /**
     * Inserts element if not already in the collection.
     * @return true if the element was not in the collection previously.
     */
    private boolean insert(Object e, boolean addFirst)
    {
        HashArraySetLocation n;
        if ((n=(HashArraySetLocation)(map.get(e)))==null)
        {
            // Grow before writing, because the new location always takes slot count.
            if (count == locations.length) grow();
            n=new HashArraySetLocation(e, count);
            locations[count]=n;
            map.put(e, n);
            count++;
            modCount++;
            if (head==null)
            {
                head=n;
                // A lone location forms a ring with itself.
                n.prev = n.next = n;
            }
            else
            {
                // Linking after head.prev puts n at the tail; for addFirst, moving head onto that
                // tail makes it the front, since the ring is circular.
                n.insertAfter(head.prev);
                if (addFirst)
                    head=n;
            }
            return true;
        }
        return false;
    }

    public boolean addLast(Object e)
    {
        return insert(e, false);
    }
    public boolean addFirst(Object e)
    {
        return insert(e, true);
    }

    /**
     * Removes element if it is in the collection.
     * @return true if the element was in the collection previously.
     */
    public boolean remove(Object e)
    {
        HashArraySetLocation n;
        // The key leaves the map first; unlinkLocation expects the map entry already gone.
        if ((n=(HashArraySetLocation)(map.remove(e)))==null) return false;

        unlinkLocation(n);
        return true;
    }

    /** Checks that the map, the locations array and the links agree; problems are logged. */
    public void verifyIntegrity()
    {
        // Stops and logs at the first problem found; nothing is repaired or thrown.
        int n=0,i;

        map.checkHashcodes();  // is containing correct hashcodes and keys associated with them.
        if (count != map.size()) { // HMap is same size as HashArraySet.
                                   Logger.log("Size differ between size "+count+" and hashmap size "+map.size(), 5, "HashArySet");
                                   return;
                                 }
        // Slots below count must hold a location whose index is the slot; slots from count up must
        // be null.
        for (i=0; i<locations.length; i++) // index in location elements is valid.
        {
            HashArraySetLocation loc = locations[i];
            if  (i>=count)
            { if (loc!=null) {
                              Logger.log("Found a location where none was expected: "+loc, 5, "HashArySet");return; }
            }
            else
            {
                if (loc==null) {
                               Logger.log("Missing a location at index "+i, 5, "HashArySet");return; }
                if (loc.index!=i) {
                                  Logger.log("Location "+loc+" should not be at index "+i, 5, "HashArySet");return; }
            }
        }

        // links and make sure we have n elements.
        if (count==0)
        {
            if (head!=null) {
                              Logger.log("Size is 0, but head is pointing to "+head, 5, "HashArySet");return; }
            return;
        }

        if (head==null) {
                          Logger.log("Size is "+count+" but head is pointing to null", 5, "HashArySet");return; }
        HashArraySetLocation loc = head;
        // The walk ends when the ring closes at head, a link is null, or after 2*count steps, so a
        // corrupt ring cannot loop forever.
        while (loc.isLinked())
        {
            if ((loc.index<0) || (loc.index>=count) || (loc!=locations[loc.index]))
            {
                Logger.log("Location "+loc+" has a strange index or not represented after "+n+" of "+count, 5, "HashArySet");
                return;
            }
            if (map.get(loc.key)!=loc)
            {
                Logger.log("HashMap did not return same location for "+loc+": "+map.get(loc.key)+" after "+n+" of "+count, 5, "HashArySet");
                return;
            }

            n++;
            loc=loc.next;
            if ((loc==null) || (loc==head) || (n>2*count))
            {
                if (n!=count) Logger.log("When walking links we saw "+n+" but should have seen "+count, 5, "HashArySet");
                return;
            }
        }
        Logger.log("Location "+loc+" is not consistent after "+n+" of "+count, 5, "HashArySet");
    }

    @Override
    public boolean add(Object e)
    {
        return insert(e, false);
    }

    @Override
    public boolean addAll(Collection c)  // append
    {
        // A null or empty source changes nothing and returns false.
        if ((c==null) || c.isEmpty()) return false;
        boolean r=false;
        IIterator i = c.iterator();
        // Steps by the iterator's count, not hasNext; keys are appended in iterator order,
        // duplicates skipped, and r is true if any key was new.
        int s = i.count();

        for (int n=0;n<s;n++)
            r |= addLast(i.nextKey());
        return r;
    }

    public Object removeFirst()
    {
        if (head == null) throw new NoSuchElementException();

        // The map must hand back head's own location; any other result fails the assertion before
        // unlinking.
        HashArraySetLocation l = head;

        // remove from map
        if (l!=(HashArraySetLocation)map.remove(l.key)) Assertions.check(false, "prirono.j.util.HashArraySet.java(HashArraySet.java:364)");

        // unlink the location
        return unlinkLocation(l);
    }
    public void clear()
    {
        map.clear();
        // A fresh 16-slot array replaces the old one instead of clearing it.
        locations=new HashArraySetLocation[16];
        count=0;
        head=null;
        modCount++;
    }

    // Grows the locations array by half its length (at least to 2).
    private void grow()
    { int n=Math.max(2,(locations.length*3) >>> 1);
      // For example, 4 slots become 6 and 1 slot becomes 2; only the first count live slots are
      // copied.
      HashArraySetLocation locs[] = new HashArraySetLocation[n];
      System.arraycopy(locations, 0, locs, 0, count);
      locations = locs;
    }

    /**
     * Unlinks a used location which is in the hashmap and in the locations.
     * Removing it from the map is left to the caller.
     */
    private Object unlinkLocation(HashArraySetLocation d)
    {
        HashArraySetLocation s;
        modCount++;

        // count is decremented first, so locations[count] is now the last live slot; that location
        // moves into d's slot to keep indices dense. Removing index 1 of 4 moves slot 3 into slot
        // 1.
        if (--count > 0)
        {
            // Advance head before unlinking, so the front stays inside the ring.
            if (head==d)
                head = head.next;
            // d keeps its own next and prev, which the iterator reads after removal to find the
            // following item.
            d.unlink();

            // the last value is copied to latest location
            if ((s = locations[count]) != null)
            {
                s.index = d.index;
                locations[s.index] = s;
            }
            else
            {
                verifyIntegrity();
                Assertions.check(false, "While removing "+d);
            }
        }
        else head=null;
        // Clears the vacated last slot; when d was itself the last slot, this drops d.
        locations[count] = null;

        return d.key;
    }

    public OrderedIterator orderedIterator()
    {
        // The shared EMPTY is needed here because the iterator constructor reads head.index, which
        // would fail on a null head.
        if (isEmpty()) return OrderedIterator.EMPTY;
        return new HashArraySetIterator(this);
    }

    @Override public IIterator iterator() { return orderedIterator(); }

    /**
     * Package-level access so the iterator can remove through the same map and unlink path.
     */
    static HashMap getMap(HashArraySet set) { return set.map; }

    static Object unlink(HashArraySet set, HashArraySetLocation loc) { return set.unlinkLocation(loc); }

    /**
     * Hash and equality delegate to the backing map; location equality compares key and hash,
     * never index.
     */
    @Override public int     hashCode() { return map.hashCode(); }
    @Override public boolean equals(Object p) { return (p instanceof HashArraySet) ? map.equals(((HashArraySet)p).map) : false; }
}
