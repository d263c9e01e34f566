package prirono;

import java.nio.channels.SelectionKey;

/**
 * A socket channel served by a SocketSelector: the selector's thread watches it and the
 * component's thread calls its listeners (ready: OP_READ and OP_WRITE, for a writer; writable: OP_READ,
 * for a reader of received bytes, see WrappedTcpChannel.readBytes).
 * It ends with a close reason.
 */
public abstract class SelectorChannel implements ContextHolder {
    private SocketSelector owner;
    private final OctoSocketChannel socket;
    protected SelectionKey selectionKey;
    protected PrioritizedTask closeReason;
    private ReadyListener readyListener;
    private WritableListener writableListener;
    private ReadListener readListener;
    private boolean closing;
    private int activity;
    private final SyncTSComponent creator;

    protected SelectorChannel(SocketSelector selector, OctoSocketChannel socket) {
        this.owner = selector;
        this.socket = socket;
        this.creator = selector.component;
        selector.add(this);
    }

    @Override
    public SyncTSComponent getComponent() {
        return owner.component;
    }

    final OctoSocketChannel socket() {
        return socket;
    }

    /** Selection interest from the listeners set. */
    final int interestOps() {
        if (closeReason != null)
            return 0;
        int ops = 0;
        if (readyListener != null || readListener != null || writableListener != null)
            ops |= SelectionKey.OP_READ;
        if (readyListener != null || socket.hasPending())
            ops |= SelectionKey.OP_WRITE;
        return ops;
    }

    public final void setReadyListener(ReadyListener listener) {
        readyListener = listener;
        owner.update(this);
    }

    public final void setWritableListener(WritableListener listener) {
        writableListener = listener;
        owner.update(this);
    }

    public final void setReadListener(ReadListener listener) {
        readListener = listener;
        owner.update(this);
    }

    /** Called on the component's thread with the operations the socket is ready for. */
    final void onSelected(int readyOps) {
        if (closeReason != null)
            return;
        try {
            if (socket.hasPending())
                socket.flushPending();
        } catch (java.io.IOException ex) {
            shutdown(Failures.create(40102, ex.getMessage()));
            return;
        }
        if ((readyOps & SelectionKey.OP_READ) != 0 && writableListener != null)
            writableListener.onWritable();
        if ((readyOps & SelectionKey.OP_READ) != 0 && readListener != null && closeReason == null)
            readListener.onReadable();
        if (readyListener != null && closeReason == null)
            readyListener.onReady();
        owner.update(this);
    }

    /** Notes what the channel did last (2 connect, 4 read, 8 write). */
    protected final void markActivity(int kind) {
        activity = kind;
    }

    public final int getActivity() {
        return activity;
    }

    /** True only for the first call: the one that closes. */
    protected final boolean beginClose() {
        if (closing)
            return false;
        closing = true;
        return true;
    }

    /** Ends the channel with the reason; the socket is closed. */
    public void shutdown(PrioritizedTask reason) {
        if (closeReason != null)
            return;
        closeReason = reason == null ? Done.RESULT : reason;
        synchronized (owner.lock) {
            if (selectionKey != null)
                selectionKey.cancel();
            owner.channels.remove(this);
        }
        socket.close();
        ReadyListener ready = readyListener;
        WritableListener writable = writableListener;
        ReadListener read = readListener;
        readyListener = null;
        writableListener = null;
        readListener = null;
        // Listeners see the end once more, so a reader finds -1.
        if (writable != null)
            writable.onWritable();
        if (read != null)
            read.onReadable();
        if (ready != null)
            ready.onReady();
    }

    public final boolean isClosed() {
        return closeReason != null;
    }

    /** Leaves the selector (the channel moves to another component). */
    protected void detachFromSelector() {
        readyListener = null;
        writableListener = null;
        readListener = null;
        selectionKey = null;
    }

    /** Logs a call made off the selector's component thread. */
    protected final void assertOwner(String operation) {
        if (!owner.component.isWorkThread())
            Logger.log(operation + " on " + this + " outside " + owner.component, 5, "TcpSel");
    }

    public abstract void closeChannel();
}
