/*
 * Stand-in for the external Prirono streaming client (the "SUA") that the prirono library commands
 * over TCP. It speaks the library's XML protocol as the library sends it: UTF-8 XML elements, each
 * ended by a zero byte, every one carrying the channel id "sid" (channel 0 = the connection itself):
 *   OSA: <e sid="0" cmd="open" type="osa" .../>            -> <e sid="0" cmd="isopen" type="osa" authid=".."/>
 *   OSA: <e sid="n" cmd="open" type="pull" protocol2="true" unexpandedoctolink=".." ...>
 *                                                         -> <e sid="n" cmd="isopen" protocol2="true" authid=".."/>
 *                                                            <e sid="n" cmd="reqplayertype"/>
 *   OSA: <e sid="n" cmd="playertype"><player name=".."/></e> -> <e sid="n" cmd="selplayertype" player=".."/>
 *   OSA: <e sid="n" cmd="play" pid="p" start=".."/>        -> <e sid="n" cmd="url" pid="p" url=".." duration="-1" islive="true"/>
 *   OSA: <e sid="n" cmd="probetime" tid="t"/>              -> <e sid="n" cmd="timeinfo" tid="t" wallclock=".." current=".."/>
 *   OSA: <e sid="n" cmd="close"/>                          -> the channel is forgotten
 *   OSA: <e sid="0" cmd="ping" ppid="x"/>                  -> <e sid="0" cmd="pong" ppid="x"/>
 * The URL handed back for a channel link is <serverBase>/streams/<last path segment of the link>,
 * a stream of the stand-in middleware server. With setRefuseOpen(true) a pull open is answered with
 *   <e sid="n" cmd="close"><problem errno="2403" .../></e>  (the library ends that session with the problem),
 * and dropConnections() drops every connection (the library sees the client go away).
 */
package prirono_client;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class StreamingClientStub {

    private final String serverBase;
    private ServerSocket server;
    private final List<Connection> connections = new ArrayList<>();
    private final List<String> received = new ArrayList<>();
    private volatile boolean refuseOpen = false;
    private int authCounter = 0;

    public StreamingClientStub(String serverBase) {
        this.serverBase = serverBase.endsWith("/") ? serverBase.substring(0, serverBase.length() - 1) : serverBase;
    }

    /** Listens on a free localhost port; returns it. */
    public int start() throws IOException {
        return start(0);
    }

    /** Listens on the given localhost port (0 = any free one); returns the port. */
    public synchronized int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        final ServerSocket s = server;
        Thread t = new Thread(() -> {
            while (!s.isClosed()) {
                try {
                    Connection c = new Connection(s.accept());
                    synchronized (StreamingClientStub.this) {
                        connections.add(c);
                    }
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "streaming-client-stub");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException e) {
            // already closed
        }
        dropConnections();
    }

    /** While set, every pull open is refused with a close carrying a problem. */
    public void setRefuseOpen(boolean refuse) {
        this.refuseOpen = refuse;
    }

    /** Drops every open connection (the library sees the client go away). */
    public synchronized void dropConnections() {
        for (Connection c : new ArrayList<>(connections)) c.close();
        connections.clear();
    }

    /** The commands received so far, as "sid:cmd". */
    public synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }

    /** The stand-in server's stream URL for a channel link: its last path segment under /streams/. */
    public String urlFor(String link) {
        String s = link;
        if (s.toLowerCase().startsWith("prirono://")) s = s.substring("prirono://".length());
        int cut = s.indexOf('?');
        if (cut != -1) s = s.substring(0, cut);
        cut = s.indexOf('#');
        if (cut != -1) s = s.substring(0, cut);
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return serverBase + "/streams/" + s.substring(s.lastIndexOf('/') + 1);
    }

    private final class Connection {
        private final Socket socket;
        private final OutputStream out;
        private final Map<String, String> links = new HashMap<>();

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void start() {
            Thread t = new Thread(this::readLoop, "streaming-client-stub-conn");
            t.setDaemon(true);
            t.start();
        }

        private void readLoop() {
            try {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    if (b != 0) {
                        message.write(b);
                        continue;
                    }
                    byte[] text = message.toByteArray();
                    message.reset();
                    if (text.length > 0) handle(parse(text));
                }
            } catch (Exception e) {
                // the connection ends
            } finally {
                close();
                synchronized (StreamingClientStub.this) {
                    connections.remove(this);
                }
            }
        }

        private Element parse(byte[] text) throws Exception {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(text));
            return d.getDocumentElement();
        }

        private void handle(Element e) throws IOException {
            String sid = e.getAttribute("sid");
            String cmd = e.getAttribute("cmd");
            synchronized (StreamingClientStub.this) {
                received.add(sid + ":" + cmd);
            }
            if (Boolean.getBoolean("webtv.server.trace")) System.out.println("[streaming client] " + sid + ":" + cmd);
            switch (cmd) {
                case "open":
                    if ("osa".equals(e.getAttribute("type"))) {
                        send(sid, "isopen", "type", "osa", "authid", nextAuthId());
                    } else if (refuseOpen) {
                        write("<e sid=\"" + esc(sid) + "\" cmd=\"close\"><problem errno=\"2403\" debug=\"open refused by the streaming client\" msgs=\"StreamNotAvailable\"/></e>");
                    } else {
                        links.put(sid, e.getAttribute("unexpandedoctolink"));
                        send(sid, "isopen", "protocol2", "true", "authid", nextAuthId());
                        send(sid, "reqplayertype");
                    }
                    break;
                case "playertype":
                    NodeList players = e.getElementsByTagName("player");
                    if (players.getLength() > 0)
                        send(sid, "selplayertype", "player", ((Element) players.item(0)).getAttribute("name"),
                            "nativeseek", "false", "osaseek", "false", "cuepoints", "false");
                    break;
                case "play":
                    String link = links.get(sid);
                    if (link != null)
                        send(sid, "url", "pid", e.getAttribute("pid"), "url", urlFor(link), "duration", "-1", "islive", "true");
                    break;
                case "probetime":
                    send(sid, "timeinfo", "tid", e.getAttribute("tid"), "wallclock", "" + System.currentTimeMillis(),
                        "current", "" + System.currentTimeMillis());
                    break;
                case "ping":
                    send(sid, "pong", "ppid", e.getAttribute("ppid"));
                    break;
                case "close":
                    links.remove(sid);
                    break;
                default:
                    break;
            }
        }

        private String nextAuthId() {
            synchronized (StreamingClientStub.this) {
                return "stub-auth-" + (++authCounter);
            }
        }

        private void send(String sid, String cmd, String... attributes) throws IOException {
            StringBuilder b = new StringBuilder("<e sid=\"").append(esc(sid)).append("\" cmd=\"").append(esc(cmd)).append('"');
            for (int i = 0; i + 1 < attributes.length; i += 2)
                b.append(' ').append(attributes[i]).append("=\"").append(esc(attributes[i + 1])).append('"');
            write(b.append("/>").toString());
        }

        private synchronized void write(String xml) throws IOException {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.write(0);
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Runs the stand-in on its own: StreamingClientStub <serverBase> [port]. */
    public static void main(String[] args) throws Exception {
        StreamingClientStub stub = new StreamingClientStub(args.length > 0 ? args[0] : "http://127.0.0.1:8080");
        int port = stub.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("streaming client stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
