/*
 * Builds socket factories: TCP from the platform's configured API, and UDP as a gateway whose open
 * method creates a bound, non-blocking datagram channel.
 */
package prirono.collect;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.channels.DatagramChannel;
import prirono.MessageGateway;
import prirono.SocketAddresses;
import prirono.SocketEndpoint;
import prirono.StreamSocketFactory;
import prirono.TcpSocketFactory;
import prirono.platform.PlatformConfig;
import prirono.util.AttributeParser;
import prirono.util.xml.XmlNodeView;

/** Socket factories over java.nio. */
public final class JavaSockets {
    private JavaSockets() {
    }

    public static StreamSocketFactory createTcpFactory() {
        return new TcpSocketFactory(PlatformConfig.get().getApi());
    }

    /** UDP channels with receive buffers of bufferSize kilobytes (UdpBufferKB in conf overrides). */
    public static MessageGateway createUdpFactory(XmlNodeView conf, int bufferSize) {
        // Without conf the caller's bufferSize is used; otherwise conf's UdpBufferKB is read with
        // bufferSize as the default.
        final int kb = conf == null ? bufferSize : AttributeParser.getInt(conf, "UdpBufferKB", bufferSize);
        return new MessageGateway() {
            @Override
            public DatagramChannel open(SocketEndpoint bind) throws IOException {
                DatagramChannel channel = DatagramChannel.open();
                try {
                    channel.configureBlocking(false);
                    // A size of zero or less keeps the system's default receive buffer. Example:
                    // 256 KB requests 262144 bytes.
                    if (kb > 0)
                        channel.setOption(StandardSocketOptions.SO_RCVBUF, Integer.valueOf(kb * 1024));
                    // A null bind address gives the wildcard address with port 0, so the system
                    // picks the port.
                    channel.bind(bind == null ? new InetSocketAddress(0) : SocketAddresses.toSocketAddress(bind));
                } catch (IOException | RuntimeException e) {
                    try {
                        channel.close();
                    } catch (IOException suppressed) {
                        e.addSuppressed(suppressed);
                    }
                    throw e;
                }
                return channel;
            }

            @Override
            public String toString() {
                return "Java UDP sockets (" + kb + " KB)";
            }
        };
    }
}
