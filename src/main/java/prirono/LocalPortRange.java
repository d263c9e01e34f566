/*
 * Hands out listening sockets on one local IP address, cycling through the ports from first to
 * last. createEndpoint is synchronized because its calls share the rotating next counter.
 */
package prirono;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;

import prirono.util.PrironoException;

/**
 * Ports on one local address, from first to last, for tunnel endpoints: each endpoint takes the
 * next port that can be bound.
 */
public final class LocalPortRange {

    private final String ip;
    private final int first;
    private final int last;
    private int next;

    public LocalPortRange(String ip, int first, int last) {
        this.ip = ip;
        this.first = first;
        this.last = last;
        this.next = first;
    }

    public synchronized TunnelEndpoint2 createEndpoint(UrlLocator target) throws PrironoException {
        // Parsed up front, so an ip that is not a literal address fails here with PrironoException
        // before any port is tried.
        IpAddress address = new IpAddress(ip);
        // At most one full cycle of last - first + 1 ports; e.g. first 8000, last 8002 and next
        // 8001 try 8001, 8002, then 8000.
        for (int tried = 0; tried <= last - first; tried++) {
            int port = next;
            // Advances before binding, so the next call starts after this port whether or not the
            // bind works.
            next = next == last ? first : next + 1;
            ServerSocketChannel channel = null;
            try {
                channel = ServerSocketChannel.open();
                channel.socket().bind(new InetSocketAddress(ip, port));
                return new TunnelEndpoint2(new SocketEndpoint(address, port), target, channel);
            } catch (IOException e) {
                // A failed bind closes the opened channel and moves on to the next port.
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException ignored) {
                        // the port stays unusable either way
                    }
                }
            }
        }
        throw new PrironoException("No free port on " + ip + " in " + first + "-" + last + " for " + target);
    }
}
