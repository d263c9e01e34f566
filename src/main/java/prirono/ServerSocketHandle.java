/*
 * Wraps a bound ServerSocketChannel for one TcpSelector, and each accept handler added is run on
 * that selector's component. Handlers are added and removed under the object's own lock. close
 * records a reason only once and empties the handler list; after that, new handlers are ignored.
 */
package prirono;

import java.io.IOException;
import java.nio.channels.ServerSocketChannel;
import java.util.ArrayList;

/**
 * A listening java.nio socket. Each accept handler added runs once on the component and starts
 * one blocking accept (AcceptTask, AcceptThread).
 */
public final class ServerSocketHandle {
    final TcpSelector selector;
    final ServerSocketChannel server;
    private final ArrayList<AcceptTask> handlers = new ArrayList<AcceptTask>(1);
    private int pending;
    private PrioritizedTask closeReason;

    ServerSocketHandle(TcpSelector selector, ServerSocketChannel server) {
        this.selector = selector;
        this.server = server;
    }

    /**
     * When getLocalAddress throws an IOException, as it can once the channel is closed,
     * ZERO_ENDPOINT is returned instead, so toString does not throw for that reason.
     */
    public SocketEndpoint getLocalEndpoint() {
        try {
            return SocketAddresses.fromSocketAddress(server.getLocalAddress());
        } catch (IOException ex) {
            return SocketEndpoint.ZERO_ENDPOINT;
        }
    }

    public synchronized void addPending(int count) {
        pending += count;
    }

    public synchronized void addAcceptHandler(AcceptTask handler) {
        // After close, a new handler is dropped silently and is never scheduled.
        if (closeReason != null)
            return;
        handlers.add(handler);
        selector.component.scheduleMT(handler);
    }

    public synchronized boolean removeAcceptHandler(AcceptTask handler) {
        return handlers.remove(handler);
    }

    public boolean isClosed() {
        return closeReason != null;
    }

    public void close(PrioritizedTask reason) {
        synchronized (this) {
            if (closeReason != null)
                return;
            // A null reason is stored as Done.RESULT, so closeReason is non-null after the first
            // call and any later call returns early.
            closeReason = reason == null ? Done.RESULT : reason;
            handlers.clear();
        }
        // The channel is closed outside the lock, and a failure here is only logged.
        try {
            server.close();
        } catch (IOException ex) {
            Logger.logDetail(ex, "Closing " + this, 20, "osf2tcp");
        }
    }

    @Override
    public String toString() {
        return "server socket " + getLocalEndpoint();
    }
}
