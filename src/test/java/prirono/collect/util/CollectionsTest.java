package prirono.collect.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CollectionsTest {

    // --- HashMap ---

    @Test
    public void hashMapPutReplaceGetRemoveWithNullKey() {
        HashMap m = new HashMap();
        assertNull(m.put("a", 1));
        assertNull(m.put(null, "n"));
        assertEquals(1, m.put("a", 2));
        assertEquals(2, m.size());
        assertEquals(2, m.get("a"));
        assertEquals("n", m.get(null));
        assertTrue(m.containsKey(null));
        assertEquals("n", m.remove(null));
        assertFalse(m.containsKey(null));
        assertNull(m.remove("zz"));
        assertEquals(1, m.size());
    }

    @Test
    public void hashMapGrowsAndKeepsEveryEntry() {
        HashMap m = new HashMap(2);
        for (int i = -200; i < 200; i++) m.put(i, "v" + i);
        assertEquals(400, m.size());
        for (int i = -200; i < 200; i++) assertEquals("v" + i, m.get(i));
        assertTrue(m.checkHashcodes());
    }

    @Test
    public void hashMapIteratorVisitsAllAndRemovesInsideCollisionChains() {
        HashMap m = new HashMap(); // 17 slots: 0, 17, 34 and 51 share a chain
        for (int k : new int[] {0, 17, 34, 51, 5, 22}) m.put(k, k * 10);
        MMapIterator it = m.iterator();
        int seen = 0;
        while (it.hasNext()) {
            Object k = it.nextKey();
            assertEquals((Integer) k * 10, it.getValue());
            seen++;
            if ((Integer) k % 2 == 0) assertEquals((Integer) k * 10, it.remove());
        }
        assertEquals(6, seen);
        assertEquals(3, m.size());
        for (int k : new int[] {17, 51, 5}) assertEquals(k * 10, m.get(k));
        for (int k : new int[] {0, 34, 22}) assertFalse(m.containsKey(k));
        assertTrue(m.checkHashcodes());
    }

    @Test
    public void hashMapEqualityIgnoresInsertionOrderButNotValues() {
        HashMap a = new HashMap(), b = new HashMap(64);
        for (int i = 0; i < 20; i++) a.put("k" + i, i);
        for (int i = 19; i >= 0; i--) b.put("k" + i, i);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.put("k3", 99);
        assertNotEquals(a, b);
    }

    // --- CircularArrayList ---

    private static Object[] list(CircularArrayList l) {
        Object[] out = new Object[l.size()];
        IIterator it = l.iterate();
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
        l.addLast(6); // now wrapped: slots hold 5,6,3,4
        assertArrayEquals(new Object[] {3, 4, 5, 6}, list(l));
        assertArrayEquals(new Object[] {3, 4, 5, 6}, l.keys());
        assertEquals(6, l.getLast());
        l.addLast(7); // full and wrapped: grows
        l.addFirst(2);
        assertArrayEquals(new Object[] {2, 3, 4, 5, 6, 7}, list(l));
        assertEquals(3, l.indexOf(5));
        assertEquals(7, l.removeLast());
    }

    /** Eight full slots holding shift..shift+7, with element 0 at slot shift. */
    private static CircularArrayList wrapped(int shift) {
        CircularArrayList l = new CircularArrayList(8);
        for (int i = 0; i < 8; i++) l.add(i);
        for (int i = 0; i < shift; i++) l.removeFirst();
        for (int i = 8; i < 8 + shift; i++) l.add(i);
        return l;
    }

    @Test
    public void circularListRemoveAtClosesGapFromEitherEndAcrossTheWrap() {
        CircularArrayList a = wrapped(6);
        assertEquals(8, a.removeAt(2));  // near head, gap past the array end
        assertEquals(12, a.removeAt(5)); // near tail, contiguous
        assertArrayEquals(new Object[] {6, 7, 9, 10, 11, 13}, list(a));
        CircularArrayList b = wrapped(2);
        assertEquals(3, b.removeAt(1));  // near head, contiguous
        assertEquals(7, b.removeAt(4));  // near tail, followers wrap
        assertEquals(9, b.removeAt(5));  // last element
        assertArrayEquals(new Object[] {2, 4, 5, 6, 8}, list(b));
    }

    @Test
    public void circularListIteratorRemoveKeepsIterating() {
        CircularArrayList l = new CircularArrayList(3);
        for (int i = 0; i < 6; i++) l.add(i);
        ObjectIterator it = l.listIterator();
        while (it.hasNext()) {
            if ((Integer) it.next() % 2 == 1) it.remove();
        }
        assertArrayEquals(new Object[] {0, 2, 4}, list(l));
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void circularListGetPastEndThrows() {
        CircularArrayList l = new CircularArrayList(4);
        l.add("x");
        l.get(1);
    }

    // --- LruMap ---

    @Test
    public void lruMapEvictsSmallestValueFirstAndFollowsUpdates() {
        LruMap m = new LruMap(Comparators.NATURAL);
        for (int i = 0; i < 40; i++) m.put("t" + i, (long) (1000 - i));
        assertEquals(961L, m.newestValue());
        assertEquals(1000L, m.put("t0", 5L)); // re-keyed to the front
        assertEquals("t0", m.evictOldest());
        assertEquals("t39", m.evictOldest());
        assertEquals(962L, m.remove("t38"));
        assertNull(m.get("t38"));
        assertEquals(37, m.size());
        long last = Long.MIN_VALUE;
        while (!m.isEmpty()) {
            long v = (Long) m.get(m.getFirstKey());
            assertTrue(v > last);
            last = v;
            m.evictOldest();
        }
        assertNull(m.evictOldest());
        m.put("again", 1L); // reuses pooled nodes
        assertEquals(1L, m.get("again"));
    }
}
