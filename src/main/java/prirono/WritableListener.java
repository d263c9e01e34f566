package prirono;

/** Told when a channel or queue has something new to take (received bytes, a message). */
public interface WritableListener {
    void onWritable();
}
