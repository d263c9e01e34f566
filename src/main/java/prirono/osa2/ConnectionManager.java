/*
 * The steps run in a fixed order. connect starts the component and asks the launcher; the
 * launcher's answer reaches connectTo, which opens the socket; the socket's connect listener runs
 * onConnected, which sends the open message and starts the handshake timer; the first isopen in
 * handle completes the handshake and hands the connection to the system. Any failure along the way
 * goes through shutdown, and onClose then releases the connection or the socket, whichever exists.
 */
package prirono.osa2;

import prirono.CloseReason;
import prirono.CompositeComponent;
import prirono.IpAddress;
import prirono.SocketConnector;
import prirono.SocketEndpoint;
import prirono.SyncTSComponent;
import prirono.TcpSocket;
import prirono.client.XmlHandler;
import prirono.client.problem.Problems;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.ProgressListener;
import prirono.util.PrironoException;
import prirono.util.xml.XmlNode;

/**
 * Connects a PrironoSystem2 to the streaming client: asks the launcher where the client listens,
 * opens the TCP connection, and makes the handshake on the control channel:
 * {@code <e cmd="open" type="osa" osaversion=".." protocolversion=".."/>}, answered with
 * {@code <e cmd="isopen" type="osa" authid=".."/>}. After that the connection is the system's
 * session factory. It closes (with a problem) when the connection fails or ends.
 */
public final class ConnectionManager extends CompositeComponent implements XmlHandler {

    /**
     * Milliseconds allowed between sending the open message and receiving isopen; the same number
     * appears in the failure text.
     */
    private static final long HANDSHAKE_TIMEOUT = 15000;

    final SyncTSComponent component;
    private final PrironoLauncher launcher;
    private final PrironoSystem2 system;
    public ProgressListener progressListener;

    private TcpSocket socket;
    private ServerConnection connection;
    /**
     * Set only by the first isopen; isConnected and the timeout both read it, and any later isopen
     * falls through to the ignored-command log.
     */
    private boolean handshakeDone = false;

    /**
     * Started in onConnected and cancelled by isopen and by onClose; if it still runs before
     * isopen, the manager shuts down with a connect failure.
     */
    private final Runnable handshakeTimeout = new Runnable() {
        public void run() {
            if (!handshakeDone)
                shutdown(Problems.connectFailed("No isopen from the client within " + HANDSHAKE_TIMEOUT + " ms"));
        }
    };

    public ConnectionManager(SyncTSComponent component, PrironoLauncher launcher, PrironoSystem2 system) {
        super(component);
        this.component = component;
        this.launcher = launcher;
        this.system = system;
    }

    /**
     * All four must hold: the handshake is done, the manager is not closed, a socket exists and
     * that socket is still open.
     */
    public boolean isConnected() {
        return handshakeDone && !isClosed() && socket != null && socket.isOpen();
    }

    /** Has the launcher start or find the client; it answers through a ConnectorAdapter. */
    public void connect() {
        // The component is started before the launcher is asked, so the launcher's later answer in
        // connectTo finds the manager running unless it was closed in between.
        start();
        PrironoSystem2.log("Launching the streaming client.", 15, "cman");
        launcher.launchPrironoClient(new ConnectorAdapter(this));
    }

    void connectTo(String host, int port) {
        // A launcher answer that arrives after shutdown is dropped.
        if (isClosed()) return;
        SocketEndpoint endpoint;
        try {
            // An address that cannot be parsed shuts the manager down with a connect failure
            // instead of letting the exception escape.
            endpoint = new SocketEndpoint(new IpAddress(host), port);
        } catch (PrironoException e) {
            shutdown(Problems.connectFailed("Bad client address " + host + ":" + port + ": " + e.getMessage()));
            return;
        }
        PrironoSystem2.log("Connecting to the streaming client at " + endpoint, 15, "cman");
        progress(100);
        // The listeners are attached right after the connect call; the close listener reports the
        // socket's own error when it has one, else a generic closed-by-client message.
        socket = new SocketConnector(endpoint).connect(component);
        socket.setConnectListener(new Runnable() {
            public void run() {
                onConnected();
            }
        });
        socket.setCloseListener(new Runnable() {
            public void run() {
                shutdown(Problems.connectFailed(socket.getError() == null
                    ? "The streaming client closed the connection" : socket.getError()));
            }
        });
    }

    private void onConnected() {
        // The manager may have closed while the socket was still connecting; the new socket is
        // then closed and no handshake is started.
        if (isClosed()) {
            socket.close();
            return;
        }
        progress(500);
        // The manager itself is passed as the connection's XmlHandler argument.
        connection = new ServerConnection(component, socket, this);
        XmlNode open = new XmlNode("e");
        open.setAttribute("cmd", "open");
        open.setAttribute("type", "osa");
        open.setAttribute("osaversion", "1603210@v332");
        open.setAttribute("protocolversion", "v332");
        open.setAttribute("osaid", system.id);
        PrironoSystem2.log("xml-protocol OSA -> SUA:\n" + open.toXmlString(), 15, "cman");
        connection.getControl().send(open);
        // The timer starts only after the open message is sent, so it measures the wait for the
        // client's answer.
        component.scheduleDelayed(HANDSHAKE_TIMEOUT, handshakeTimeout);
    }

    /** Commands on the control channel. */
    public void handle(XmlNode node) {
        PrironoSystem2.log("xml-protocol SUA -> OSA:\n" + node.toXmlString(), 15, "cman");
        String cmd = node.getAttribute("cmd", "");
        // The first isopen cancels the timer, reports full progress and gives the system the
        // connection together with the authid, which is null when the attribute is absent.
        if (cmd.equals("isopen") && !handshakeDone) {
            handshakeDone = true;
            component.cancel(handshakeTimeout);
            progress(1000);
            system.setSessionFactory(connection, node.getAttribute("authid", (String) null));
        } else if (cmd.equals("ping")) {
            // A ping is answered at once with a pong that echoes its ppid, or an empty ppid when
            // the ping has none.
            XmlNode pong = new XmlNode("e").setAttribute("cmd", "pong");
            pong.setAttribute("ppid", node.getAttribute("ppid", ""));
            connection.getControl().send(pong);
        } else if (cmd.equals("close")) {
            // The problem carried by the close message is used when it has one; otherwise a
            // generic connect failure is used.
            prirono.client.problem.Problem p = prirono.client.problem.Problem.fromNode(node, false);
            shutdown(p != null ? p : Problems.connectFailed("The streaming client closed the connection"));
        } else {
            PrironoSystem2.log("Ignoring control command " + cmd, 15, "cman");
        }
    }

    protected void onClose() {
        // The timer is cancelled first so it cannot run against a closed manager. Once a
        // connection exists it is failed with the close reason's problem instead of the socket
        // being closed here; before that, the bare socket is closed directly.
        component.cancel(handshakeTimeout);
        CloseReason reason = getCloseReason();
        if (connection != null) connection.fail(reason.problem);
        else if (socket != null) socket.close();
    }

    /**
     * Progress is in permille: 100 when connecting, 500 once connected and 1000 after isopen;
     * nothing is reported without a listener.
     */
    private void progress(int permille) {
        if (progressListener != null) progressListener.gotProgress(permille);
    }

    public String toString() {
        return "ConnectionManager(" + (socket == null ? "not connected" : socket.getEndpoint().toString()) + ")";
    }
}
