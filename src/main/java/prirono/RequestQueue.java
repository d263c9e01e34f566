/*
 * Buffers the bytes of a duplex channel and turns them into queued HTTP messages for connect
 * actions to take. onWritable drains the channel into the buffer, then either parses complete
 * heads (and request bodies) or, once a response head is queued, wakes the reader pulling the body
 * through read. Listeners added by addListener or advance are called whenever state() is not
 * negative. The constructor enters RUNNING and registers as the channel's writable listener, so
 * reading starts at once.
 */
package prirono;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import prirono.util.DataBuffer;
import prirono.util.OctoBuffer;

/**
 * Reads HTTP messages from a channel: requests (each whole, body by Content-Length) or responses
 * (the head, then the body streamed through the DataSource side). state tells a ConnectAction
 * what comes next: 0 a message to take, 1 the body of the response taken, 2 the channel ended,
 * -1 nothing yet. Listeners are
 * told (onWritable) whenever that may have changed.
 */
public final class RequestQueue extends ComponentBase implements DataSource, ErrorContext, WritableListener {
    private final DuplexChannel channel;
    private final boolean responses;
    private final OctoBuffer in = new OctoBuffer();
    private final ArrayList<HttpMessage> ready = new ArrayList<HttpMessage>();
    private final ArrayList<WritableListener> listeners = new ArrayList<WritableListener>();
    private boolean ended;
    private boolean streaming;
    private ReadListener reader;
    private HttpMessage taken;

    public RequestQueue(DuplexChannel channel, boolean responses) {
        super(channel.getComponent());
        this.channel = channel;
        this.responses = responses;
        enter(ComponentStates.RUNNING);
        channel.setWritableListener(this);
    }

    /** The channel has bytes (or ended). */
    @Override
    public void onWritable() {
        int n;
        // Reads until the channel gives nothing more; a negative count marks the end of the
        // stream.
        while ((n = channel.readBytesDefault(in)) > 0) {
        }
        if (n < 0)
            ended = true;
        // After a response head, the remaining bytes belong to its body and are not parsed as a
        // new message.
        if (streaming) {
            if (reader != null)
                reader.onReadable();
        } else {
            parse();
        }
        notifyListeners();
    }

    private void parse() {
        while (!streaming) {
            // Copies the whole buffer each round and looks for the blank line that ends the head;
            // without it the head is incomplete and parsing waits for more bytes.
            byte[] all = in.copyAllBytes();
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            if (headEnd < 0)
                return;
            String[] lines = new String(all, 0, headEnd, StandardCharsets.ISO_8859_1).split("\r\n");
            HttpMessage m = responses ? new HttpResponse(lines[0]) : new HttpMessage(lines[0]);
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                // Lines without a colon, or starting with one, are skipped.
                if (c > 0)
                    m.setHeader(lines[i].substring(0, c).trim(), lines[i].substring(c + 1).trim());
            }
            int length = 0;
            try {
                String cl = m.getHeader(HttpHeader.CONTENT_LENGTH);
                // A missing, negative or unparsable Content-Length counts as 0: "-5" and "abc"
                // both give 0.
                length = cl == null ? 0 : Math.max(0, Integer.parseInt(cl));
            } catch (NumberFormatException ex) {
                length = 0;
            }
            int bodyStart = headEnd + 4;
            // A request waits until its whole body has arrived: with the head ending at 100 and
            // Content-Length 10, the buffer must hold at least 114 bytes.
            if (!responses && all.length - bodyStart < length)
                return;
            in.skip(bodyStart);
            if (responses) {
                // The rest of the response is streamed through read().
                streaming = true;
            } else {
                byte[] b = new byte[length];
                in.read(b, 0, length);
                m.getBody().writeAll(b);
            }
            ready.add(m);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer: for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    public int state() {
        if (!ready.isEmpty())
            return 0;
        // The end counts as 2 only once buffered bytes are gone, so a body still being read is not
        // cut off.
        if (ended && in.isEmpty())
            return 2;
        // 1 means a taken response whose body may still be read; a request queue never reports it.
        return responses && taken != null ? 1 : -1;
    }

    /** The next message; with peek it stays queued. */
    public HttpMessage next(boolean peek) {
        if (ready.isEmpty())
            return null;
        // Taking keeps the message as current until advance clears it.
        return peek ? ready.get(0) : (taken = ready.remove(0));
    }

    /** The message last taken by next(false). */
    public HttpMessage current() {
        return taken;
    }

    public void addListener(WritableListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
        // A listener added while something is pending is called at once, so it does not miss an
        // earlier notification.
        if (state() >= 0)
            listener.onWritable();
    }

    public void removeListener(WritableListener listener) {
        listeners.remove(listener);
    }

    /** The action is done with a message: it listens again for the next. */
    public void advance(ConnectAction action) {
        taken = null;
        addListener(action);
    }

    private void notifyListeners() {
        if (state() < 0)
            return;
        // Calls over a copy, since a listener may add or remove listeners while it runs.
        WritableListener[] all = listeners.toArray(new WritableListener[listeners.size()]);
        for (int i = 0; i < all.length; i++)
            all[i].onWritable();
    }

    @Override
    public int read(DataBuffer buffer, int max) {
        // 0 means no bytes yet; -1 means the channel ended and everything was read.
        if (in.isEmpty())
            return ended ? -1 : 0;
        int n = Math.min(max, in.size());
        byte[] b = new byte[n];
        in.read(b, 0, n);
        buffer.writeRange(b, 0, n);
        return n;
    }

    @Override
    public void requestRead(ReadListener listener) {
        reader = listener;
        // When bytes or the end are already there, the reader is woken later on the component's
        // thread rather than inside requestRead.
        if (!in.isEmpty() || ended)
            getComponent().scheduleLocal(new Runnable() {
                @Override
                public void run() {
                    // Checked again, since cancelRead may have run before the task.
                    if (reader != null)
                        reader.onReadable();
                }
            });
    }

    @Override
    public void cancelRead(ReadListener listener) {
        if (reader == listener)
            reader = null;
    }

    @Override
    public void close() {
        channel.closeChannel();
        finish(Done.RESULT);
    }

    @Override
    public String toString() {
        return (responses ? "responses of " : "requests of ") + channel;
    }
}
