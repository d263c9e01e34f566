package prirono;

import prirono.util.ByteOps;

public class ByteWriteTask implements ScheduledTask {
    final PrironoConfig owner;
    private final byte[] data;

    @Override
    public void run() {
        // The store's current bytes are passed first and the task's data second.
        PrironoConfig.setData(owner, ByteOps.combine(PrironoConfig.getStore(owner).current(), data));
    }

    ByteWriteTask(final PrironoConfig owner, final byte[] data) {
        this.owner = owner;
        this.data = data;
    }
}
