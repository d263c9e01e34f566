/*
 * Until connected, channel is null. Reads return 0, or -1 once shut down; addresses are null,
 * moveTo is false, getMtu is 536, and listeners are only remembered. connected installs the
 * channel, releases the attached operation, replays the remembered listeners and then calls
 * onConnected, which ConnectHandler's subclass overrides. If the request was shut down before the
 * channel arrived, it closes that channel instead. closeChannel and onComplete close the
 * underlying channel, so ending the request ends the connection.
 */
package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

/**
 * A TCP connection being made (see StreamSocketFactory.connect): it ends with a failure, or it
 * gets its channel and from then on is that channel. Until then reads and writes move nothing.
 */
public class ConnectRequest extends ComponentBase implements Connection {
    public final SocketSystem system;
    private WrappedTcpChannel channel;
    private Operation operation;
    private ReadyListener readyListener;
    private WritableListener writableListener;

    public ConnectRequest(SocketSystem system, SyncTSComponent component) {
        super(component);
        this.system = system;
        enter(ComponentStates.RUNNING);
    }

    /**
     * Remembers the connect operation and adds it as a child. connected releases that child again
     * once the channel is there.
     */
    void attach(Operation operation) {
        this.operation = operation;
        addChild(operation);
    }

    /** The connection is made: the channel takes over the listeners set so far. */
    void connected(WrappedTcpChannel channel) {
        // A channel that arrives after shutdown has no owner, so it is closed and nothing else
        // changes.
        if (isShutdown()) {
            channel.closeChannel();
            return;
        }
        this.channel = channel;
        releaseChild(operation);
        // Listeners set before the channel existed are passed on here, so callers may register
        // them at any time.
        if (readyListener != null)
            channel.setReadyListener(readyListener);
        if (writableListener != null)
            channel.setWritableListener(writableListener);
        onConnected();
    }

    /** Called once the channel is there; by default nothing. */
    protected void onConnected() {
    }

    public final boolean isConnected() {
        return channel != null;
    }

    public final WrappedTcpChannel getChannel() {
        return channel;
    }

    @Override
    public int readAll(ByteSource source) {
        // Three outcomes: the channel's read once connected, -1 (end) once shut down, and 0
        // (nothing yet) while still connecting. The read methods below follow the same pattern.
        return channel == null ? (isShutdown() ? -1 : 0) : channel.readAll(source);
    }

    @Override
    public int readLimited(ByteSource source, int size) {
        return channel == null ? (isShutdown() ? -1 : 0) : channel.readLimited(source, size);
    }

    @Override
    public int readBytesDefault(OctoBuffer into) {
        return channel == null ? (isShutdown() ? -1 : 0) : channel.readBytesDefault(into);
    }

    @Override
    public int readBytes(OctoBuffer into, int limit) {
        return channel == null ? (isShutdown() ? -1 : 0) : channel.readBytes(into, limit);
    }

    @Override
    public void setReadyListener(ReadyListener listener) {
        // Stored even after connecting, but connected already replayed it, so only later calls
        // reach the channel through the next line.
        readyListener = listener;
        if (channel != null)
            channel.setReadyListener(listener);
    }

    @Override
    public void setWritableListener(WritableListener listener) {
        writableListener = listener;
        if (channel != null)
            channel.setWritableListener(listener);
    }

    @Override
    public void closeChannel() {
        if (channel != null)
            channel.closeChannel();
        // This ends the request whether or not a channel was ever made.
        finish(Done.RESULT);
    }

    @Override
    public ProtocolFactory getLocalAddress() {
        return channel == null ? null : channel.getLocalAddress();
    }

    @Override
    public ProtocolFactory getRemoteAddress() {
        return channel == null ? null : channel.getRemoteAddress();
    }

    @Override
    public boolean moveTo(SyncTSComponent target, OctoBuffer buffer, MoveListener listener) {
        return channel != null && channel.moveTo(target, buffer, listener);
    }

    @Override
    public int getMtu() {
        // A fixed 536 before connecting; after that, the channel's own value.
        return channel == null ? 536 : channel.getMtu();
    }

    @Override
    protected void onComplete() {
        // The isClosed check avoids closing twice after closeChannel has run.
        if (channel != null && !channel.isClosed())
            channel.closeChannel();
    }

    @Override
    public String toString() {
        return "connection " + (channel != null ? channel.toString() : "(connecting)");
    }
}
