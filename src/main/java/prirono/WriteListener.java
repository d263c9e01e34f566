package prirono;

/** Told when its sink can take bytes again. */
public interface WriteListener {
    void drain();
}
