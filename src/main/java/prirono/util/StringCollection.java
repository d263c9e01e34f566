package prirono.util;

/**
 * Marks a collection of strings.
 */
public interface StringCollection {
}
