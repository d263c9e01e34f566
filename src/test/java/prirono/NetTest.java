/*
 * Runs TCP and DNS work on SyncTSComponent working threads. It uses call from SyncTSComponentTest
 * to run setup and queries there, and CompletableFutures to hand results back to the test thread.
 * The TCP test plays both ends: the component connects to a loopback ServerSocket, sends a line,
 * reads the reply through a ready listener and then closes. Meanwhile the test thread accepts,
 * answers and checks for end of stream. The DNS test resolves a name and a numeric address, then
 * looks results up by the exact requested strings.
 */
package prirono;

import static org.junit.Assert.*;
import static prirono.SyncTSComponentTest.call;
import static prirono.SyncTSComponentTest.start;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import prirono.util.OctoBuffer;
import prirono.util.xml.XmlNode;

public class NetTest {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    @Test
    public void tcpConnectionExchangesBytesWithALocalServer() throws Exception {
        // Port 0 takes any free port, and a backlog of 1 serves the single connection; the 5 s
        // timeout makes accept fail rather than hang if no connect arrives.
        try (ServerSocket server = new ServerSocket(0, 1, LOOPBACK)) {
            server.setSoTimeout(5000);
            final SyncTSComponent c = start("tcp", new XmlNode("e"));
            final SocketEndpoint target = new SocketEndpoint(LOOPBACK, server.getLocalPort());
            final CompletableFuture<DuplexChannel> connected = new CompletableFuture<DuplexChannel>();
            final CompletableFuture<String> reply = new CompletableFuture<String>();
            // call returns once the callback is registered; the connection itself is awaited later
            // through connected.
            call(c, () -> {
                final ConnectHandler h = new TcpProtocolFactory(target).connect(c);
                h.onDone(() -> {
                    final DuplexChannel ch = h.getChannel();
                    if (!h.succeeded() || ch == null) {
                        // Failing the future here makes connected.get throw with the handler's
                        // result instead of timing out.
                        connected.completeExceptionally(new AssertionError("connect failed: " + h.result()));
                        return;
                    }
                    connected.complete(ch);
                    // readAll takes bytes from the buffer into the socket.
                    assertEquals(5, ch.readAll(new OctoBuffer("ping\n".getBytes(StandardCharsets.US_ASCII))));
                    final OctoBuffer in = new OctoBuffer();
                    ch.setReadyListener(() -> {
                        // Reads may arrive in pieces, so bytes pile up in one buffer until a
                        // newline ends the reply. The listener is then removed so later readiness
                        // is ignored.
                        ch.readBytesDefault(in);
                        if (in.contentAsString().endsWith("\n")) {
                            ch.setReadyListener(null);
                            reply.complete(in.contentAsString());
                        }
                    });
                });
                return null;
            });
            try (Socket s = server.accept()) {
                s.setSoTimeout(5000);
                DuplexChannel ch = connected.get(5, TimeUnit.SECONDS);
                // Channel addresses come back as TcpProtocolFactory objects. The remote one must
                // hold the target endpoint, and the local port must equal the port the server sees
                // on its accepted socket.
                assertEquals(target, ((TcpProtocolFactory) ch.getRemoteAddress()).getEndpoint());
                assertEquals(s.getPort(), ((TcpProtocolFactory) ch.getLocalAddress()).getEndpoint().getPort());
                BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                assertEquals("ping", r.readLine());
                s.getOutputStream().write("pong\n".getBytes(StandardCharsets.US_ASCII));
                assertEquals("pong\n", reply.get(5, TimeUnit.SECONDS));
                // Closing is done on the component's thread, like all other channel use here; the
                // server then reads -1, end of stream.
                call(c, () -> {
                    ch.closeChannel();
                    return null;
                });
                assertEquals(-1, s.getInputStream().read());
            }
        }
    }

    @Test
    public void dnsLookupResolvesLocalhostAndNumericAddresses() throws Exception {
        final SyncTSComponent c = start("dns", new XmlNode("e"));
        final CompletableFuture<DnsLookup> done = new CompletableFuture<DnsLookup>();
        call(c, () -> {
            final DnsLookup lookup = new DnsLookup(c, new Object[] { "localhost", "127.0.0.2" });
            // The done callback is registered before start so that completion cannot be missed.
            lookup.onDone(() -> done.complete(lookup));
            lookup.start();
            return null;
        });
        final DnsLookup lookup = done.get(5, TimeUnit.SECONDS);
        assertTrue(call(c, () -> lookup.succeeded()));
        assertTrue(call(c, () -> lookup.lookup("localhost")).toInetAddress().isLoopbackAddress());
        assertEquals("127.0.0.2", call(c, () -> lookup.lookup("127.0.0.2")).format());
        // Lookups match requested strings exactly: "localhost." was never asked for, so it gives
        // null.
        assertNull(call(c, () -> lookup.lookup("localhost.")));
    }
}
