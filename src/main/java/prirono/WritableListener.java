package prirono;

/** Told when a channel can be written to. */
public interface WritableListener {
    void onWritable();
}
