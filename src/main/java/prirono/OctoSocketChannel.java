package prirono;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

/**
 * A non-blocking java.nio socket channel. Bytes taken from a source that the socket does not
 * accept at once wait in a small pending buffer and go out first on the next write.
 */
public final class OctoSocketChannel {
    private final SocketChannel channel;
    private byte[] pending = new byte[0];
    private int pendingOffset;
    private final ByteBuffer readBuffer = ByteBuffer.allocate(16384);

    public OctoSocketChannel(SocketChannel channel) throws IOException {
        this.channel = channel;
        channel.configureBlocking(false);
    }

    public static OctoSocketChannel open() throws IOException {
        return new OctoSocketChannel(SocketChannel.open());
    }

    SocketChannel channel() {
        return channel;
    }

    /** Starts connecting; true if connected already. */
    public boolean connect(SocketEndpoint ep) throws IOException {
        return channel.connect(new InetSocketAddress(ep.getInetAddress(), ep.getPort()));
    }

    public boolean finishConnect() throws IOException {
        return channel.finishConnect();
    }

    public boolean isConnected() {
        return channel.isConnected();
    }

    public SocketEndpoint getLocalEndpoint() {
        try {
            return channel.getLocalAddress() == null ? null : SocketAddresses.fromSocketAddress(channel.getLocalAddress());
        } catch (IOException ex) {
            return null;
        }
    }

    public SocketEndpoint getRemoteEndpoint() {
        try {
            return channel.getRemoteAddress() == null ? null : SocketAddresses.fromSocketAddress(channel.getRemoteAddress());
        } catch (IOException ex) {
            return null;
        }
    }

    /** Reads at most limit bytes into the buffer; -1 at the end of the stream. */
    public int transferTo(OctoBuffer into, int limit) throws IOException {
        if (limit <= 0)
            return 0;
        readBuffer.clear();
        readBuffer.limit(Math.min(limit, readBuffer.capacity()));
        int n = channel.read(readBuffer);
        if (n > 0)
            into.write(readBuffer.array(), 0, n);
        return n;
    }

    /** Sends bytes of the source; returns how many were taken from it. */
    public int transferFrom(ByteSource source) throws IOException {
        if (!flushPending())
            return 0;
        int n = Math.min(source.size(), 65536);
        if (n <= 0)
            return 0;
        byte[] data = new byte[n];
        int got = source.read(data, 0, n);
        if (got <= 0)
            return 0;
        ByteBuffer out = ByteBuffer.wrap(data, 0, got);
        channel.write(out);
        if (out.hasRemaining()) {
            pending = data;
            pendingOffset = out.position();
            pendingLimit = got;
        }
        return got;
    }

    private int pendingLimit;

    /** True once nothing is pending. */
    public boolean flushPending() throws IOException {
        if (pendingOffset >= pendingLimit)
            return true;
        ByteBuffer out = ByteBuffer.wrap(pending, pendingOffset, pendingLimit - pendingOffset);
        channel.write(out);
        pendingOffset = out.position();
        if (pendingOffset >= pendingLimit && shutdownRequested && channel.isConnected())
            channel.shutdownOutput();
        return pendingOffset >= pendingLimit;
    }

    private boolean shutdownRequested;

    public boolean hasPending() {
        return pendingOffset < pendingLimit;
    }

    /** Ends the sending side once pending bytes are out. */
    public void shutdown() throws IOException {
        shutdownRequested = true;
        if (flushPending() && channel.isConnected())
            channel.shutdownOutput();
    }

    public void close() {
        try {
            channel.close();
        } catch (IOException ex) {
            Logger.logDetail(ex, "Closing " + this, 20, "TcpSel");
        }
    }

    @Override
    public String toString() {
        return "socket " + getLocalEndpoint() + " -> " + getRemoteEndpoint();
    }
}
