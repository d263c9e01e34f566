package prirono;

import prirono.util.OctoBuffer;

/**
 * 
 * Writes the buffer to the target once it is writable.
 *
 */
public class DeliverTask implements WritableListener {
    private final OctoBuffer data;
    private final DuplexChannel target;

    @Override
    public void onWritable() {
        // Each writable event writes the whole buffer through Channels.writeFully.
        Channels.writeFully(target, data);
    }

    DeliverTask(final DuplexChannel target, final OctoBuffer data) {
        this.target = target;
        this.data = data;
    }
}
