package prirono.collect.util;

/**
 * Marks an iterator that can be shared by any number of callers because it holds no state.
 */
public interface IterableMarker {
}
