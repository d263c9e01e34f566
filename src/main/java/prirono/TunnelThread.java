/*
 * Runs a selector loop on its own thread that waits for connections on every endpoint's listening
 * channel. For each connection it resolves the endpoint's target host on this thread, then
 * schedules a task on the component that wraps the socket and hands it, with a new ConnectRequest,
 * to a ProcessStarter. The loop checks the component's shutdown flag after each select, which
 * waits at most a second. Bytes pass through the two counting sinks, which other classes of the
 * package reach through the static accessors. Only the down counter feeds the segment and total
 * figures.
 */
package prirono;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import prirono.util.OctoBuffer;
import prirono.util.Sink;

/**
 * Accepts the local connections of a set of HTTP tunnel endpoints and hands each, on the
 * component, to a ProcessStarter that relays it to the endpoint's URL (one ConnectSession per
 * connection). Bytes relayed each way are counted.
 */
public final class TunnelThread extends WorkerThread {
    private final SyncTSComponent component;
    private final TunnelEndpoint2[] endpoints;
    private final Queue<String> errorQueue = new ConcurrentLinkedQueue<String>();
    public final ByteCounter upCounter = new ByteCounter(), downCounter = new ByteCounter();
    private final Sink upSink = new CountingSink(upCounter), downSink = new CountingSink(downCounter);
    private Session session;

    public TunnelThread(SyncTSComponent component, TunnelEndpoint2[] endpoints) {
        super("tunnel");
        this.component = component;
        this.endpoints = endpoints;
    }

    public SyncTSComponent getComponent() {
        return component;
    }

    @Override
    public void execute() {
        // Try-with-resources closes the selector when the loop ends or fails. Closing it
        // deregisters the endpoint channels but does not close them.
        try (Selector selector = Selector.open()) {
            for (int i = 0; i < endpoints.length; i++) {
                ServerSocketChannel ch = endpoints[i].getChannel();
                // A channel must be non-blocking before it can be registered with a selector; a
                // blocking one makes register throw.
                ch.configureBlocking(false);
                // The endpoint is attached to the key so the accept path can find its target URL
                // without a lookup.
                ch.register(selector, SelectionKey.OP_ACCEPT, endpoints[i]);
            }
            while (!component.isShutdown()) {
                // The return value is ignored: an empty selected set after a timeout just leads
                // back to the shutdown check.
                selector.select(1000L);
                Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                while (it.hasNext()) {
                    SelectionKey key = it.next();
                    // The selector never clears its selected-key set itself, so a key left in it
                    // would be handled again on the next pass.
                    it.remove();
                    SocketChannel accepted;
                    try {
                        // On a non-blocking channel accept returns null when no connection is
                        // pending, which the null check below covers.
                        accepted = ((ServerSocketChannel) key.channel()).accept();
                    } catch (IOException ex) {
                        // A failed accept skips only this key, and the loop keeps serving the
                        // other endpoints.
                        Logger.logDetail(ex, "Cannot accept tunnel connection", 10, "tunnel");
                        continue;
                    }
                    if (accepted != null)
                        hand(accepted, (TunnelEndpoint2) key.attachment());
                }
            }
        } catch (IOException ex) {
            // Failing to open the selector or to register a channel ends the thread.
            Logger.logDetail(ex, "Tunnel thread ends", 10, "tunnel");
        }
    }

    /** Resolves the target here, then starts the relay on the component. */
    private void hand(final SocketChannel accepted, TunnelEndpoint2 endpoint) {
        final SocketEndpoint dest;
        try {
            UrlLocator url = endpoint.getTarget();
            // The DNS lookup may block, so it runs here and not on the component. A URL without a
            // port and with a scheme other than http or https gives port 0.
            dest = new SocketEndpoint(InetAddress.getByName(url.getHost()), url.getPort());
        } catch (IOException ex) {
            Logger.logDetail(ex, "Cannot resolve target of " + endpoint, 10, "tunnel");
            try {
                // The accepted socket is closed so the local client sees the connection end
                // instead of hanging.
                accepted.close();
            } catch (IOException ignored) {
                // closing only
            }
            return;
        }
        // Everything that touches the component's socket objects runs inside this scheduled task;
        // only resolution happens on the tunnel thread.
        component.scheduleMT(new Runnable() {
            @Override
            public void run() {
                try {
                    StreamSocketFactory tcp = component.getSocketSystem().getTcpFactory();
                    SocketSelector selector = component.getSelector(tcp);
                    ConnectRequest request = new ConnectRequest(component.getSocketSystem(), component);
                    request.connected(new WrappedTcpChannel(selector, new OctoSocketChannel(accepted), true));
                    // The relay starts with an empty buffer.
                    new ProcessStarter(TunnelThread.this, dest).accept(new OctoBuffer(), request);
                } catch (IOException ex) {
                    Logger.logDetail(ex, "Cannot relay tunnel connection", 10, "tunnel");
                    try {
                        accepted.close();
                    } catch (IOException ignored) {
                        // closing only
                    }
                }
            }
        });
    }

    /** Starts a new segment: the segment count goes back to zero. */
    public void reset() {
        // segmentStart is volatile, so a reset on one thread is seen by readers on another.
        segmentStart = downCounter.getTotal();
    }

    /** Bytes delivered to the local side in the present segment. */
    public int getSegmentBytes() {
        // Example: a total of 5000 bytes with a reset at 3000 gives 2000.
        return (int) (downCounter.getTotal() - segmentStart);
    }

    /** Bytes delivered to the local side in all. */
    public int getTotalBytes() {
        return (int) downCounter.getTotal();
    }

    private volatile long segmentStart;

    static Queue<String> getErrorQueue(TunnelThread tunnel) {
        return tunnel.errorQueue;
    }

    static Sink getUpSink(TunnelThread tunnel) {
        return tunnel.upSink;
    }

    static Sink getDownSink(TunnelThread tunnel) {
        return tunnel.downSink;
    }

    static void setSession(TunnelThread tunnel, Session session) {
        tunnel.session = session;
    }

    /** Counts the bytes passing by. */
    private static final class CountingSink implements Sink {
        private final ByteCounter counter;

        CountingSink(ByteCounter counter) {
            this.counter = counter;
        }

        @Override
        public void put(byte[] data, int offset, int length) {
            // Only the length is counted; the bytes themselves are not kept.
            counter.count(length);
        }
    }
}
