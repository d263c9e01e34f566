package prirono;

/** Something with a label for descriptions. */
public interface Labeled {
    String getLabel();
}
