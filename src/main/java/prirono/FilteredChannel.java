/*
 * Wraps a data source so that each read also copies the bytes to a sink; the listener, lifecycle
 * and component calls go straight to the wrapped source.
 */
package prirono;

import prirono.util.DataBuffer;
import prirono.util.Sink;

/** A data source that passes its source's bytes on and copies them to a sink. */
public final class FilteredChannel implements DataSource {
    private final DataSource source;
    private final Sink sink;

    public FilteredChannel(DataSource source, Sink sink) {
        this.source = source;
        this.sink = sink;
    }

    @Override
    public int read(DataBuffer buffer, int max) {
        // Reads into a fresh buffer first so the same bytes can go to both the sink and the
        // caller; Math.max keeps its capacity at least 1 when max is 0 or negative.
        DataBuffer tmp = new DataBuffer(Math.max(1, max));
        int n = source.read(tmp, max);
        // Zero or -1 from the source is returned unchanged and nothing reaches the sink.
        if (n > 0) {
            byte[] b = tmp.detachArray();
            // A null sink only turns the copy off.
            if (sink != null)
                sink.put(b, 0, b.length);
            buffer.writeRange(b, 0, b.length);
        }
        return n;
    }

    @Override
    public void requestRead(ReadListener listener) {
        source.requestRead(listener);
    }

    @Override
    public void cancelRead(ReadListener listener) {
        source.cancelRead(listener);
    }

    @Override
    public void close() {
        source.close();
    }

    @Override
    public SyncTSComponent getComponent() {
        return source.getComponent();
    }

    @Override
    public void start() {
        source.start();
    }

    @Override
    public void onDone(Runnable runnable) {
        source.onDone(runnable);
    }

    @Override
    public boolean isRunning() {
        return source.isRunning();
    }

    @Override
    public String toString() {
        return "filtered " + source;
    }
}
