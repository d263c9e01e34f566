package prirono.util;

/**
 * A node of a LocatorHeap. The heap orders nodes by their key and records each node's slot and
 * heap in it, so a node can be found, updated and removed without a search.
 */
public interface ListNode extends Holder {
    /** The key the heap orders by. */
    Object getKey();

    /** Replaces the key and returns the old one; the heap must then be told through update. */
    Object replaceKey(Object key);

    /** The value carried with the key. */
    Object getValue();

    void setValue(Object value);

    /** Slot of this node in its heap. */
    int getIndex();

    void setIndex(int index);

    /** Records the heap this node is in, or null. */
    void setHeap(Object heap);

    /** True if this node is in the given heap (null: in no heap). */
    boolean belongsTo(Object heap);

    /** A node holds its key, which is the value it is ordered by. */
    @Override
    default Object get() {
        return getKey();
    }
}
