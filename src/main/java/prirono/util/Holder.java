package prirono.util;

/**
 * Holds one value.
 */
public interface Holder {
    Object get();
}
