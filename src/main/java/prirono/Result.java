package prirono;

/** The answer of a ConfigProvider for a feature; NONE when it has none. */
public interface Result {
    /** The feature's value, null for NONE. */
    Object get();
}
