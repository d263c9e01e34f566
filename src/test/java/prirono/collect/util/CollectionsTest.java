/*
 * Exercises the package's own collections through their public operations. HashMap is tried with a
 * null key, growth, and removal inside collision chains. CircularArrayList is tried with
 * wrap-around, growth and gap closing from both ends. HashArraySet is checked for order through
 * removals, and LruMap for ordering by value under a natural comparator. The list helper reads any
 * Collection through iterate, so contents can be compared in iteration order.
 */
package prirono.collect.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CollectionsTest {

    @Test
    public void hashMapPutGetRemoveWithNullKeyAndGrowth() {
        // A capacity of 2 forces repeated growth while 400 keys go in.
        HashMap m = new HashMap(2);
        assertNull(m.put(null, "n"));
        // put returns the old value, so replacing the null key's value gives back "n".
        assertEquals("n", m.put(null, "N"));
        for (int i = -200; i < 200; i++) m.put(i, "v" + i);
        // 400 integer keys plus the null key make 401.
        assertEquals(401, m.size());
        for (int i = -200; i < 200; i++) assertEquals("v" + i, m.get(i));
        assertEquals("N", m.remove(null));
        assertFalse(m.containsKey(null));
        assertNull(m.remove("absent"));
        assertEquals(400, m.size());
        assertTrue(m.checkHashcodes());
    }

    @Test
    public void hashMapIteratorVisitsAllAndRemovesInsideCollisionChains() {
        HashMap m = new HashMap(); // 17 slots: 0, 17, 34 and 51 share a chain, 5 and 22 another
        for (int k : new int[] {0, 17, 34, 51, 5, 22}) m.put(k, k * 10);
        MMapIterator it = m.iterator();
        int seen = 0;
        while (it.hasNext()) {
            Integer k = (Integer) it.nextKey();
            assertEquals(k * 10, it.getValue());
            seen++;
            // The even keys 0, 34 and 22 are removed mid-iteration, yet all six keys are still
            // visited.
            if (k % 2 == 0) assertEquals(k * 10, it.remove());
        }
        assertEquals(6, seen);
        assertEquals(3, m.size());
        for (int k : new int[] {17, 51, 5}) assertEquals(k * 10, m.get(k));
        for (int k : new int[] {0, 34, 22}) assertFalse(m.containsKey(k));
    }

    private static Object[] list(Collection c) {
        Object[] out = new Object[c.size()];
        IIterator it = c.iterate();
        // Fills the array in iteration order, which for the circular list is head to tail, not
        // slot order.
        for (int i = 0; it.hasNext(); i++) out[i] = it.next();
        return out;
    }

    @Test
    public void circularListWrapsAroundThenGrowsInOrder() {
        CircularArrayList l = new CircularArrayList(4);
        for (int i = 1; i <= 4; i++) l.addLast(i);
        assertEquals(1, l.removeFirst());
        assertEquals(2, l.removeFirst());
        l.addLast(5);
        l.addLast(6); // slots now hold 5,6,3,4
        assertArrayEquals(new Object[] {3, 4, 5, 6}, list(l));
        assertArrayEquals(new Object[] {3, 4, 5, 6}, l.keys());
        l.addLast(7); // full and wrapped: grows
        // After growing, 2 goes in before 3 at the head.
        l.addFirst(2);
        assertArrayEquals(new Object[] {2, 3, 4, 5, 6, 7}, list(l));
        // indexOf counts from the head: 5 is the fourth of 2, 3, 4, 5, 6, 7, so its index is 3.
        assertEquals(3, l.indexOf(5));
        assertEquals(7, l.removeLast());
    }

    /** Eight full slots holding shift..shift+7, with element 0 at slot shift. */
    private static CircularArrayList wrapped(int shift) {
        CircularArrayList l = new CircularArrayList(8);
        for (int i = 0; i < 8; i++) l.add(i);
        // For shift 2: 0..7 are added, 0 and 1 are removed, and 8 and 9 are added, giving 2..9.
        for (int i = 0; i < shift; i++) l.removeFirst();
        for (int i = 8; i < 8 + shift; i++) l.add(i);
        return l;
    }

    @Test
    public void circularListRemovalsCloseTheGapFromEitherEndAcrossTheWrap() {
        CircularArrayList a = wrapped(6);
        // The list is 6..13, so index 2 holds 8.
        assertEquals(8, a.removeAt(2));  // near head, gap past the array end
        assertEquals(12, a.removeAt(5)); // near tail, contiguous
        // Removing 8 and then 12, index 5 of 6, 7, 9, 10, 11, 12, 13, leaves this.
        assertArrayEquals(new Object[] {6, 7, 9, 10, 11, 13}, list(a));
        CircularArrayList b = wrapped(2);
        assertEquals(3, b.removeAt(1));  // near head, contiguous
        assertEquals(7, b.removeAt(4));  // near tail, followers wrap
        // After 3 and 7 are removed the list is 2, 4, 5, 6, 8, 9, so index 5 is its last element,
        // 9.
        assertEquals(9, b.removeAt(5));  // last element
        assertArrayEquals(new Object[] {2, 4, 5, 6, 8}, list(b));
        ObjectIterator it = b.listIterator(); // removing through the iterator goes on with the next
        while (it.hasNext()) if ((Integer) it.next() % 2 == 0) it.remove();
        // The evens 2, 4, 6 and 8 go, leaving only 5.
        assertArrayEquals(new Object[] {5}, list(b));
    }

    @Test
    public void hashArraySetKeepsListOrderThroughRemovals() {
        HashArraySet s = new HashArraySet(2);
        for (String k : new String[] {"a", "b", "c", "d"}) assertTrue(s.add(k));
        // "b" is already present, so addLast refuses it.
        assertFalse(s.addLast("b"));
        assertTrue(s.addFirst("z"));
        assertTrue(s.remove("b")); // its slot is refilled from the last slot; the order stays
        assertArrayEquals(new Object[] {"z", "a", "c", "d"}, s.keys());
        OrderedIterator it = s.orderedIterator();
        while (it.hasNext()) if (it.next().equals("c")) it.remove();
        // With c gone the order is z, a, d, so removeFirst gives z.
        assertEquals("z", s.removeFirst());
        assertArrayEquals(new Object[] {"a", "d"}, list(s));
    }

    @Test
    public void lruMapEvictsSmallestValueFirstAndFollowsUpdates() {
        LruMap m = new LruMap(Comparators.NATURAL);
        // Values fall from 1000 for t0 to 961 for t39.
        for (int i = 0; i < 40; i++) m.put("t" + i, (long) (1000 - i));
        // The last put carries the smallest value, 961.
        assertEquals(961L, m.newestValue());
        assertEquals(1000L, m.put("t0", 5L)); // re-keyed to the front
        // t0 now holds 5, the smallest value, so it goes first, then t39 with 961.
        assertEquals("t0", m.evictOldest());
        assertEquals("t39", m.evictOldest());
        // remove returns the value, which is 962 for t38.
        assertEquals(962L, m.remove("t38"));
        assertNull(m.get("t38"));
        // 40 entries minus two evictions and one removal leave 37.
        assertEquals(37, m.size());
        // t37 holds 963, now the smallest value, so it comes first.
        assertEquals("t37", m.getFirstKey());
        // Evicting until null empties the map.
        while (m.evictOldest() != null) { }
        assertTrue(m.isEmpty());
        m.put("again", 1L); // reuses pooled nodes
        assertEquals(1L, m.get("again"));
    }
}
