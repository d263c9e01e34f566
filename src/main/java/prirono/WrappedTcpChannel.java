/*
 * Adapts a socket channel to the selector channel and duplex channel interfaces. Byte moves go
 * through writeFrom and writeBuffer, which mark activity and turn an IOException into a shutdown
 * with failure 40102, then report how many bytes moved before the error. Endpoints are captured
 * once the socket is open, with fixed fallbacks when the socket cannot report them. moveTo hands
 * the channel to another component by unregistering it from this selector under the selector's
 * lock and scheduling a MoveTask there.
 */
package prirono;

import java.io.IOException;
import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

/**
 * 
 * Selector channel that wraps an OctoSocketChannel.
 *
 */
public final class WrappedTcpChannel extends SelectorChannel implements DuplexChannel {
    private final OctoSocketChannel channel;
    private SocketEndpoint localEndpoint;
    private SocketEndpoint remoteEndpoint;
    private boolean shuttingDown;

    @Override
    public int readAll(final ByteSource b) {
        final int moved = writeFrom(b);
        // Once a close reason is set, the ready listener is cleared after this move.
        if (closeReason != null) setReadyListener((ReadyListener) null);
        return moved;
    }

    @Override
    public int readLimited(final ByteSource b, final int size) {
        final int moved;

        // For example, with 1000 bytes in b and a size of 300, a 300-byte limited view is passed
        // and the moved count is then skipped on b itself; a source at or below the size is passed
        // whole.
        if (b.size() <= size)
            moved = readAll(b);
        else {
            moved = readAll(b.limit(size));
            b.skip((long) moved);
        }

        return moved;
    }

    @Override
    public int readBytesDefault(final OctoBuffer b) {
        // A default read is capped at 100000 bytes.
        return readBytes(b, 100000);
    }

    @Override
    public int readBytes(final OctoBuffer b, final int lim) {
        final int moved = writeBuffer(b, lim);
        if (closeReason != null) setWritableListener((WritableListener) null);
        return moved;
    }

    public boolean connectTo(final SocketEndpoint ep) throws IOException {
        // Endpoints are recorded only when connect reports the socket open; a pending connect
        // records them later through finishConnect.
        return configureEndpoints(channel.connect(ep));
    }

    public boolean finishConnect() throws IOException {
        markActivity(2);
        return configureEndpoints(channel.finishConnect());
    }

    @Override
    public String toString() {
        return channel == null ? super.toString() + " (channel==null)" : "TCP socket " + channel.getLocalEndpoint()
                + " --> " + channel.getRemoteEndpoint();
    }

    private int writeBuffer(final OctoBuffer sendBuf, final int remain) {
        // A closed channel returns -1 without touching the socket.
        if (closeReason != null) return -1;

        if (remain > 0) markActivity(4);

        final int before = sendBuf.size();

        try {
            return channel.transferTo(sendBuf, remain);
        } catch (final IOException ex) {
            handleIoError(ex);
            // After an error, the result is how much the buffer's size changed during the failed
            // call.
            return sendBuf.size() - before;
        }
    }

    private int writeFrom(final ByteSource b) {
        final int before = b.size();
        if (before > 0) markActivity(8);

        try {
            return channel.transferFrom(b);
        } catch (final IOException ex) {
            handleIoError(ex);
            // After an error, the result is how many bytes left b before the failure.
            return before - b.size();
        }
    }

    private void handleIoError(final IOException ex) {
        Log.log(ex, "Shutting down " + this + " due to exception", 0xF, "socksys");
        shutdown(Failures.create(40102, ex.getMessage()));
    }

    @Override
    public void closeChannel() {
        // Set even when beginClose returns false.
        shuttingDown = true;

        // Only when beginClose returns true is the socket shut down and the ready listener
        // dropped; a shutdown error goes through handleIoError.
        if (beginClose()) {
            try {
                channel.shutdown();
            } catch (final IOException ex) {
                handleIoError(ex);
            }

            setReadyListener((ReadyListener) null);
        }
    }

    WrappedTcpChannel(final SocketSelector selector, final OctoSocketChannel channel, final boolean netOpen)
            throws IOException {
        super(selector, channel);
        // The selector is kept in this class's own field as well as being passed to the
        // superclass.
        this.selector = selector;
        this.channel = channel;
        configureEndpoints(netOpen);
    }

    @Override
    public ProtocolFactory getLocalAddress() {
        return new TcpProtocolFactory(localEndpoint);
    }

    @Override
    public ProtocolFactory getRemoteAddress() {
        return new TcpProtocolFactory(remoteEndpoint);
    }

    private boolean configureEndpoints(final boolean netOpen) throws IOException {
        boolean connected = false;

        if (netOpen) {
            localEndpoint = channel.getLocalEndpoint();
            remoteEndpoint = channel.getRemoteEndpoint();
            // fall back to fixed endpoints when the channel cannot tell
            if (localEndpoint == null) {

                Log.log(
                    "Could not get local address for wrapping OctoSocketChannel - remote is "
                            + remoteEndpoint, 0x8A, "TcpSel");
                localEndpoint = new SocketEndpoint(2131560521, 0);
            }

            if (remoteEndpoint == null) {
                Log.log("Could not get remote addresses for wrapping OctoSocketChannel - local is "
                                + localEndpoint, 0x8A, "TcpSel");
                remoteEndpoint = new SocketEndpoint(-1442906114, 0xfffe);
            }

            connected = true;
        }

        return connected;
    }

    final SocketSelector selector;

    @Override
    public boolean moveTo(final SyncTSComponent component, final OctoBuffer buffer,
            final MoveListener listener) {
        // Must be called on the selector's component thread by the owner; a channel with a close
        // reason is never moved and returns false.
        selector.component.assertThread();

        assertOwner("moveComponent");

        boolean success = false;
        if (closeReason != null) return success;

        // For the same component no re-registration is needed, so the listener receives the buffer
        // and this channel at once.
        if (component == selector.component) {
            listener.onMoved(buffer, this);
            success = true;
        } 
        else {
            // The key is cancelled and the channel is removed from the selector's list under its
            // lock, so the selector stops serving it before the move.
            synchronized (selector.lock) {
                if (selectionKey != null) selectionKey.cancel();
                selector.channels.remove(this);
            }
            super.detachFromSelector();

            // If the target component refuses the task, the channel is closed and false is
            // returned.
            if (component.scheduleMT(new MoveTask(this, component, listener, buffer)))
                success = true;
            else {
                Log.log("Cannot move " + this + " to shut-down " + component, 0xF, "TcpSel");
                channel.close();
            }
        }

        return success;
    }

    @Override
	public int getMtu() {
        return 536;
    }

    static OctoSocketChannel getChannel(final WrappedTcpChannel wrapped) {
        return wrapped.channel;
    }

    static SocketSelector getSelector(final WrappedTcpChannel wrapped) {
        return wrapped.selector;
    }
}
