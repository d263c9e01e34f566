package prirono.collect.util;

/**
 * Stands in for the null key inside a HashMap, so hashCode and equals can be called on every key.
 */
final class NullKey {
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "null";
    }
}
