/*
 * Declares a final class with no members or behaviour.
 */
package prirono;

public final class Empty {
}
