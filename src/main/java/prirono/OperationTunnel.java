/*
 * Moves bytes from a DataSource to a DataSink through one buffer, as a sync operation that owns
 * both ends as children. transfer and transferOnce read into the buffer and write it out. When the
 * sink takes nothing, reading pauses and a write callback is requested, and drain empties the
 * buffer before reading resumes. End of file, or reaching expectedBytes, calls shutdown. That
 * half-closes the sink while a peer tunnel is unfinished, and otherwise stops the operation.
 * onComplete then finishes the sink and may close the source.
 */
package prirono;

/**
 * Copies one operation's output to another's input.
 */
public final class OperationTunnel extends SyncOperation implements ReadListener, WriteListener {

    private final DataSource source;
    private final int flushSize;
    private boolean finished;
    private final DataSink sink;
    private final prirono.util.DataBuffer buffer;
    /**
     * When true and no peer is set, completion also closes the source.
     */
    public boolean closeWhenIdle = true;
    /**
     * When set, each counter receives the byte count of every positive read.
     */
    public ByteCounter[] counters;

    public OperationTunnel(DataSource source, int maxTransferSize, DataSink sink) {
        this(source, maxTransferSize, null, sink);
    }

    public OperationTunnel(DataSource source, DataSink sink) {
        this(source, 4080, sink);
    }

    public OperationTunnel(DataSource source, int maxTransferSize, prirono.util.DataBuffer buffer, DataSink sink) {
        super(source.getComponent());
        // The sink must belong to the same component as the tunnel, which takes its component from
        // the source.
        if (sink.getComponent() != component) {
            Assertions.require(false, "prirono.syncexec2.operations.OperationTunnel.java(OperationTunnel.java:69)");
        }
        // Without a supplied buffer, one of maxTransferSize bytes is allocated; the two-argument
        // constructor uses 4080.
        if (buffer == null) {
            buffer = new prirono.util.DataBuffer(maxTransferSize);
        }
        this.source = source;
        // The threshold is the larger of maxTransferSize and the buffer capacity; for example,
        // 4080 with an 8192-byte buffer gives 8192.
        this.flushSize = Math.max(maxTransferSize, buffer.capacity());
        this.sink = sink;
        this.buffer = buffer;

        addChild(source);
        addChild(sink);
    }
    /**
     * Running total of bytes read from the source, compared with expectedBytes to decide when the
     * transfer is done.
     */
    private long bytesMoved = 0;
    private OperationTunnel peer = null;

    @Override
    protected void onComplete() {
        source.cancelRead(this);
        // With no running peer, the sink is finished, together with the peer's sink when a peer
        // exists; a running peer is woken instead.
        if (peer == null || !peer.isRunning()) {
            if (peer != null) {
                peer.finishSink();
            } else if (closeWhenIdle) {
                source.close();
            }
            finishSink();
        } else {
            peer.wakeUp();
        }
    }

    @Override
    public String toString() {
        prirono.util.StringTextBuilder buff = new prirono.util.StringTextBuilder();
        describe(buff);
        return buff.toString();
    }

    @Override
    public void drain() {
        flushPending();
        // The loop keeps writing while the sink accepts data; when write returns 0 it exits, and
        // the write request stays registered for the next callback.
        while (sink.write(buffer) != 0) {
            if (!buffer.isEmpty()) {
                continue;
            }
            sink.cancelWrite(this);
            // Once the buffer is empty, reading resumes unless expectedBytes is non-negative and
            // reached. With expectedBytes 100, moving 100 bytes logs "got all 100 bytes" and
            // moving 120 logs the mismatch message.
            if (expectedBytes < 0 || bytesMoved < expectedBytes) {
                source.requestRead(this);
            } else {
                shutdown(bytesMoved != expectedBytes ? "got " + bytesMoved + " bytes, expected only " + expectedBytes : "got all " + bytesMoved + " bytes");
            }
            return;
        }
    }
    /**
     * Negative means the length is unknown, so only end of file ends the transfer.
     */
    public long expectedBytes = -1;
    public int pendingError;    // when non-zero, passed to fail() before each transfer

    @Override
    protected void transfer() {
        flushPending();
        // A buffer already at the threshold is written out first; otherwise more is read.
        if (buffer.length() >= flushSize) {
            sink.requestWrite(this);
        } else {
            source.requestRead(this);
        }
    }

    void shutdown(String msg) {
        finished = true;
        // While the peer is unfinished, only this sink's output is shut down so the peer can
        // continue; otherwise the whole operation stops with success.
        if (peer != null && !peer.finished) {
            Logger.log("One side done for " + this + ": " + msg, 15, "tunnel");
            sink.shutdownOutput();
        } else {
            Logger.log("Shut down " + this + ": " + msg, 15, "tunnel");
            stop(ComponentStates.SUCCESS);
        }
    }

    /**
     * Reads once from the source and writes as much as possible to the sink.
     * A positive read count is data, a negative one is end of file, and zero
     * means nothing was read.
     */
    @Override
    public void transferOnce() {
        // Reads only into the space left below flushSize; for example, flushSize 4080 with 1000
        // bytes buffered allows 3080.
        final int avail = flushSize - buffer.length();
        int action = source.read(buffer, avail);
        // A zero read is acceptable only when there was room to read; a full buffer at this point
        // trips the assertion.
        if (action == 0) {
            if (avail <= 0) {
                Assertions.check(false, "prirono.syncexec2.operations.OperationTunnel.java(OperationTunnel.java:125)");
            }
        } else if (action >= 0) {
            // A positive count is data; it is added to the total and passed to each counter before
            // any writing.
            bytesMoved += action;
            if (counters != null) {
                for (ByteCounter op : counters) {
                    op.count(action);
                }
            }
            if (buffer.isEmpty()) {
                Assertions.require(false, "Got " + action + " bytes from " + source + ", but buffer is still empty!");
            }
            flushPending();
            // Writes until the buffer empties; if the sink takes nothing, reading is paused and a
            // write callback is requested so that drain resumes the flow.
            while (true) {
                switch (sink.write(buffer)) {
                    case 0:
                        source.cancelRead(this);
                        sink.requestWrite(this);
                        return;
                    default:
                        if (!buffer.isEmpty()) {
                            continue;
                        }
                        return;
                }
            }
        } else {
            // A negative count means end of file.
            source.cancelRead(this);
            shutdown("end-of-file reached");
        }
    }

    private void finishSink() {
        // After shutdown, the sink is closed once the buffered data has been flushed; otherwise it
        // is closed straight away.
        if (finished) {
            SinkUtil.closeAfterFlush(sink, buffer);
        } else {
            sink.close();
        }
    }

    private void flushPending() {
        if (pendingError != 0) {
            fail(pendingError);
        }
    }

    /**
     * Ends that are Labeled print their label, and others print their string form, giving text
     * such as "Tunnel a -> b".
     */
    public prirono.util.TextBuilder describe(prirono.util.TextBuilder buff) {
        buff.appendText("Tunnel ");
        if (source instanceof Labeled) {
            buff.append(((Labeled) source).getLabel());
        } else {
            buff.append(source);
        }
        buff.appendText(" -> ");
        if (sink instanceof Labeled) {
            buff.append(((Labeled) sink).getLabel());
        } else {
            buff.append(sink);
        }
        return buff;
    }
}
