/*
 * Marker interface with no methods; Logger implements it.
 */
package prirono;

public interface Tagged {
}
