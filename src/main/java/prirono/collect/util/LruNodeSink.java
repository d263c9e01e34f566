package prirono.collect.util;

/**
 * Orders the keys of heaps and sorted arrays: negative, zero or positive as a is below, equal to or
 * above b.
 */
public interface LruNodeSink {
    int compare(Object a, Object b);
}
