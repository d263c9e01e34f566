package prirono;

import prirono.util.ByteOps;

public class ByteWriteTask implements ScheduledTask {
    final PrironoConfig owner;
    private final byte[] data;

    @Override
    public void run() {
        // The task's data is passed first and the store's current bytes second.
        PrironoConfig.setData(owner, ByteOps.combine(data, PrironoConfig.getStore(owner).current()));
    }

    ByteWriteTask(final PrironoConfig owner, final byte[] data) {
        this.owner = owner;
        this.data = data;
    }
}
