package prirono;

/** A value stored for a component. */
public interface StoredValue {
    Object get();
}
