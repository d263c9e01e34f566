package prirono.collect.util;

/**
 * Iterator over the elements of a list.
 */
public interface ObjectIterator extends ObjectIteratorBase {
}
