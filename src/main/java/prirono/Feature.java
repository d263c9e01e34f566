package prirono;

/** An optional feature of a component. */
public interface Feature {
}
