/*
 * Links a blocking connect and a selector read loop, both on a private daemon thread, to listeners
 * that run on a component's loop. Bytes that are read are added to a growing pending array under a
 * shared lock, and read takes them out in one piece. End of stream, or a failed read, sets
 * endOfStream, closes the socket and schedules the close listener. write sends data on the
 * caller's thread under the same lock and then schedules the write notifier. startConnect is
 * expected once after construction; closing sets a flag the thread checks before opening the
 * channel and before each read.
 */
package prirono;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import prirono.util.OctoBuffer;
import prirono.util.WriteBuffer;

/**
 * A TCP client socket. Connecting and reading happen on a thread of its own, which waits in a
 * selector between reads; the connect, read, write and close listeners are run on the component's
 * loop through scheduleMT. Writes are made by the calling thread.
 */
public final class TcpSocket implements NetSocket {

    /**
     * The connect timeout in milliseconds; if no connection is made within it, the IOException
     * path calls fail.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private final SyncTSComponent component;
    private final SocketEndpoint endpoint;
    private SocketChannel channel;
    private Selector selector;
    private final Object lock = new Object();
    /**
     * Holds bytes read but not yet taken by read; it starts at 4096 bytes and only grows.
     */
    private byte[] pending = new byte[4096];
    private int pendingCount = 0;
    private boolean endOfStream = false;
    private volatile boolean connected = false;
    private volatile boolean closed = false;
    private volatile String error;
    /**
     * Set only after the channel is registered; until then write returns -1.
     */
    private boolean writable = false;

    private Runnable connectListener;
    private Runnable closeListener;
    private volatile ReadListener readListener;
    private volatile WritableListener writeListener;

    private final Runnable readNotifier = new Runnable() {
        public void run() {
            ReadListener l = readListener;
            if (l != null) l.onReadable();
        }
    };

    private final Runnable writeNotifier = new Runnable() {
        public void run() {
            WritableListener l = writeListener;
            // The write listener runs only while the socket is connected and not closed.
            if (l != null && connected && !closed) l.onWritable();
        }
    };

    TcpSocket(SyncTSComponent component, SocketEndpoint endpoint) {
        this.component = component;
        this.endpoint = endpoint;
    }

    void startConnect() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                connectAndRead();
            }
        }, "tcp-" + endpoint);
        t.setDaemon(true);
        t.start();
    }

    private void connectAndRead() {
        try {
            // The check and the open share the lock, so a close that came first stops the connect,
            // and closeQuietly sees the channel once it exists.
            synchronized (lock) {
                if (closed) return;
                channel = SocketChannel.open();
            }
            // The connect blocks and only then does the channel become non-blocking, which
            // register requires.
            channel.socket().connect(new InetSocketAddress(endpoint.getInetAddress(), endpoint.getPort()), CONNECT_TIMEOUT);
            channel.socket().setTcpNoDelay(true);
            channel.configureBlocking(false);
            synchronized (lock) {
                selector = Selector.open();
                channel.register(selector, SelectionKey.OP_READ);
                writable = true;
            }
        } catch (IOException e) {
            fail("Could not connect to " + endpoint + ": " + e.getMessage());
            return;
        }
        connected = true;
        // On the loop, the connect listener runs first, then the write notifier if a write
        // listener is already set.
        component.scheduleMT(new Runnable() {
            public void run() {
                if (connectListener != null && !closed) connectListener.run();
                if (writeListener != null) writeNotifier.run();
            }
        });
        byte[] chunk = new byte[4096];
        while (true) {
            int n;
            try {
                selector.select();
                selector.selectedKeys().clear();
                // Once closed, the loop takes this as end of stream without reading.
                n = closed ? -1 : channel.read(ByteBuffer.wrap(chunk));
            } catch (IOException | ClosedSelectorException e) {
                // A failure after close does not record an error; it only ends the loop.
                if (!closed) error = "Read failed: " + e.getMessage();
                n = -1;
            }
            synchronized (lock) {
                if (n < 0) {
                    endOfStream = true;
                } else if (n > 0) {
                    // Growth example: with 4096 capacity, 4000 held and n = 200, the new size is
                    // max(8192, 4200) = 8192.
                    if (pendingCount + n > pending.length) {
                        byte[] bigger = new byte[Math.max(pending.length * 2, pendingCount + n)];
                        System.arraycopy(pending, 0, bigger, 0, pendingCount);
                        pending = bigger;
                    }
                    System.arraycopy(chunk, 0, pending, pendingCount, n);
                    pendingCount += n;
                }
            }
            // A wakeup that reads 0 bytes notifies nobody; -1 still notifies, so the listener can
            // see -1 from read.
            if (n != 0) component.scheduleMT(readNotifier);
            if (n < 0) break;
        }
        closeQuietly();
        component.scheduleMT(new Runnable() {
            public void run() {
                if (closeListener != null) closeListener.run();
            }
        });
    }

    /**
     * The connect listener never runs here; only the close listener is scheduled.
     */
    private void fail(String why) {
        error = why;
        Log.log(why, 10, "tcp");
        closeQuietly();
        component.scheduleMT(new Runnable() {
            public void run() {
                if (closeListener != null) closeListener.run();
            }
        });
    }

    private void closeQuietly() {
        synchronized (lock) {
            closed = true;
            try {
                if (selector != null) selector.close();
                if (channel != null) channel.close();
            } catch (IOException e) {
                // nothing left to do with a socket that does not close
            }
        }
    }

    /**
     * Hands over every pending byte at once and resets the count; it returns -1 only when nothing
     * is pending and the stream has ended, otherwise 0.
     */
    public int read(OctoBuffer dst) {
        synchronized (lock) {
            if (pendingCount > 0) {
                int n = pendingCount;
                dst.write(pending, 0, n);
                pendingCount = 0;
                return n;
            }
            return endOfStream ? -1 : 0;
        }
    }

    public int write(WriteBuffer buffer) {
        int total = 0;
        synchronized (lock) {
            // Returns -1 when the socket is closed or not yet connected.
            if (closed || !writable) return -1;
            byte[] chunk = new byte[4096];
            try {
                while (buffer.remaining() > 0) {
                    int n = buffer.take(chunk, chunk.length);
                    ByteBuffer bytes = ByteBuffer.wrap(chunk, 0, n);
                    while (bytes.hasRemaining()) {
                        // The channel is non-blocking, so a write can take 0 bytes; the loop
                        // yields and retries, still holding the lock, until the chunk is sent.
                        if (channel.write(bytes) == 0) Thread.yield();
                    }
                    total += n;
                }
            } catch (IOException e) {
                error = "Write failed: " + e.getMessage();
                closeQuietly();
                return -1;
            }
        }
        // Scheduled after every write that does not fail, even one that sent 0 bytes.
        if (writeListener != null) component.scheduleMT(writeNotifier);
        return total;
    }

    public void close() {
        closeQuietly();
    }

    public boolean isOpen() {
        return connected && !closed;
    }

    /** Run on the loop once the connection is made. */
    public void setConnectListener(Runnable listener) {
        this.connectListener = listener;
    }

    /** Run on the loop once the connection failed or ended. */
    public void setCloseListener(Runnable listener) {
        this.closeListener = listener;
    }

    public void setReadListener(ReadListener listener) {
        this.readListener = listener;
    }

    public void setWriteListener(WritableListener listener) {
        this.writeListener = listener;
        // A listener set after connecting is notified at once on the loop; one set earlier is
        // notified by the connect task.
        if (listener != null && connected) component.scheduleMT(writeNotifier);
    }

    /** Why the socket failed or ended, or null. */
    public String getError() {
        return error;
    }

    public SocketEndpoint getEndpoint() {
        return endpoint;
    }

    public String toString() {
        return "TcpSocket(" + endpoint + ")";
    }
}
