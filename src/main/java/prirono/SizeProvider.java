/*
 * Reports a size as an int.
 */
package prirono;

public interface SizeProvider {
    int size();
}
