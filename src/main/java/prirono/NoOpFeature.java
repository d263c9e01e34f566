/*
 * Feature with no behaviour of its own, which only code in the same package can construct.
 */
package prirono;

public class NoOpFeature implements Feature {
    NoOpFeature() {}
}
