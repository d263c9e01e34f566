package prirono;

/**
 * Something that delivers a value, for example the outcome of an operation.
 */
public interface Source {
    Object getValue();
}
