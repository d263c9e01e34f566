package prirono.collect.util;

/**
 * A set that elements can be added to.
 */
public interface MutableSet extends Collection {
    /** Adds the element; true if it was not present before. */
    boolean add(Object element);

    /** Adds every element of the collection; true if any was new. */
    boolean addAll(Collection collection);
}
