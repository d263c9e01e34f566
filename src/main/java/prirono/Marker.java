/*
 * Declares no members, so implementing it only tags a type.
 */
package prirono;

public interface Marker {
}
