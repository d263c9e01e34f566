package prirono;

/**
 * Something that can be asked whether it holds a key (an element, for sets and lists).
 */
public interface KeyedValue {
    boolean containsKey(Object key);
}
