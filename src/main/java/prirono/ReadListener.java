package prirono;

/** Told when its source has bytes to read (or reached its end). */
public interface ReadListener {
    void onReadable();
}
