package prirono;

/** A growing length (for a time source: the current time) and whether it is complete. */
public interface LengthSource {
    long getLength();

    long getTotal();

    boolean isComplete();
}
