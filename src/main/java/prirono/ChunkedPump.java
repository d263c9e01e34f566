/*
 * Buffers outgoing bytes in out and pushes them to the target channel as far as it takes them.
 * Leftover bytes make this pump the channel's ready listener, and onReady resumes sending. Writers
 * see backpressure through write returning 0 and are resumed through requestWrite and drain. Close
 * appends the terminating chunk and ends the operation, which runs doneTask. It also closes the
 * channel, either at once or, when bytes remain, after onReady has sent them.
 */
package prirono;

import java.nio.charset.StandardCharsets;
import prirono.util.ByteSource;
import prirono.util.DataBuffer;
import prirono.util.OctoBuffer;

/**
 * Sends a response with chunked transfer encoding to a channel: the head of the action's response
 * and the body received so far first, then every block written to it as one chunk; closing
 * writes the last (empty) chunk and runs the done task.
 */
public final class ChunkedPump extends BaseOperation implements DataSink, ReadyListener {
    private final ConnectAction action;
    private final DuplexChannel target;
    private final Runnable doneTask;
    private final boolean closeOnEnd;
    private final OctoBuffer out = new OctoBuffer();
    private WriteListener writer;
    private boolean closePending;

    public ChunkedPump(ConnectAction action, ByteSource content, DuplexChannel target, Runnable doneTask,
            boolean closeOnEnd) {
        super(target.getComponent());
        this.action = action;
        this.target = target;
        this.doneTask = doneTask;
        this.closeOnEnd = closeOnEnd;
        enter(ComponentStates.RUNNING);
        // The response head is written as it is, ahead of any chunk framing.
        out.writeAll(ConnectAction.getQueue(action).current().getHeaderBytes());
        byte[] first = new byte[content.size()];
        content.read(first, 0, first.length);
        // Empty content writes no chunk, because a zero-length chunk would end the chunked body.
        if (first.length > 0)
            chunk(first, 0, first.length);
        if (doneTask != null)
            onDone(doneTask);
    }

    private void chunk(byte[] data, int off, int len) {
        // The chunk size is hex; for 26 bytes the frame is "1a\r\n", the 26 bytes, then CRLF.
        out.writeAll((Integer.toHexString(len) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(data, off, len);
        out.writeCrLf();
    }

    /**
     * Returns true only when out is fully sent; otherwise this pump waits for onReady.
     */
    private boolean flush() {
        Channels.writeFully(target, out);
        if (!out.isEmpty())
            target.setReadyListener(this);
        return out.isEmpty();
    }

    @Override
    public void onReady() {
        // The listener is cleared first so that flush can register it again if bytes still remain.
        target.setReadyListener(null);
        if (flush()) {
            if (closePending)
                target.closeChannel();
            else if (writer != null)
                writer.drain();
        }
    }

    @Override
    public int write(DataBuffer buffer) {
        if (isShutdown())
            return 0;
        // Returns 0 without consuming the buffer while earlier output is stuck, so the caller must
        // wait for drain.
        if (!out.isEmpty() && !flush())
            return 0;
        byte[] b = buffer.detachArray();
        if (b.length > 0)
            chunk(b, 0, b.length);
        // Bytes the channel does not take now stay in out and are sent from onReady.
        flush();
        return b.length;
    }

    @Override
    public void requestWrite(WriteListener listener) {
        writer = listener;
        if (out.isEmpty())
            listener.drain();
        else
            target.setReadyListener(this);
    }

    @Override
    public void cancelWrite(WriteListener listener) {
        if (writer == listener)
            writer = null;
    }

    @Override
    public void shutdownOutput() {
        // The zero-size chunk followed by an empty line ends the chunked body with no trailers.
        out.writeAll("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        flush();
    }

    @Override
    public void close() {
        if (isShutdown())
            return;
        shutdownOutput();
        // If bytes remain, closePending makes onReady close the channel once out is empty.
        if (closeOnEnd && out.isEmpty())
            target.closeChannel();
        else if (closeOnEnd)
            closePending = true;
        finish(Done.RESULT);
    }

    @Override
    public String toString() {
        return "chunked response to " + target;
    }
}
