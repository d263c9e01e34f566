package prirono.collect.util;

/**
 * An ordered list that elements can be added to.
 */
public interface ObjectList extends SetView {
    /** Appends the element; true when the list changed. */
    boolean add(Object value);

    /** Appends the element. */
    void append(Object value);

    /** Appends all elements of the collection in its iteration order. */
    boolean addAll(Collection collection);

    ObjectIterator listIterator();

    /** Same as listIterator. */
    default ObjectIterator cursor() {
        return listIterator();
    }
}
