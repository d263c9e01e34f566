package prirono.client;

import prirono.ComponentStates;
import prirono.ComponentTask;
import prirono.Log;
import prirono.NetSocket;
import prirono.SyncTSComponent;
import prirono.client.problem.Problem;
import prirono.client.problem.Problems;
import prirono.util.TextCodec;
import prirono.util.WriteBuffer;
import prirono.util.XmlDispatcher;
import prirono.util.xml.XmlNode;

/**
 * One channel of the connection to the streaming client. Every node sent carries the channel's
 * session id ("sid") and is written as UTF-8 XML ended by a zero byte; nodes the dispatcher
 * routes to this channel go to the registered handler. The task runs while the channel is open:
 * it ends when the connection ends (with that problem), when the client sends "close" (with the
 * problem in it) or after a "close" command was sent.
 */
public final class ClientEndpoint extends ComponentTask implements XmlHandler {

    public static final String SESSION_ID = "sid";

    private final String sessionId;
    private final NetSocket socket;
    private final XmlDispatcher dispatcher;
    private XmlHandler handler;

    public ClientEndpoint(SyncTSComponent component, String sessionId, NetSocket socket, XmlDispatcher dispatcher) {
        super(component);
        this.sessionId = sessionId;
        this.socket = socket;
        this.dispatcher = dispatcher;
        dispatcher.register(sessionId, this);
    }

    protected void onStart() {
    }

    public void register(XmlHandler handler) {
        this.handler = handler;
    }

    /** A "close" from the client ends the channel with the problem it carries. */
    public void handle(XmlNode node) {
        if (isShutdown()) return;
        if (handler != null) handler.handle(node);
        if ("close".equals(node.getAttribute("cmd", ""))) {
            Problem p = Problem.fromNode(node, false);
            fail(p != null ? p : Problems.protocolFailed("The streaming client closed " + this));
        }
    }

    /**
     * Sends a copy of the node tagged with this channel's id. May be called from any thread.
     * Sending "close" ends the channel.
     */
    public void send(XmlNode node) {
        if (isShutdown() || !socket.isOpen()) {
            Log.log(this + ": not sending on a closed channel: " + node.toXmlString(), 15, "endpoint");
            return;
        }
        XmlNode copy = XmlNode.copy(node, true);
        copy.setAttribute(SESSION_ID, sessionId);
        byte[] text = TextCodec.encode(copy.toXmlString());
        byte[] framed = new byte[text.length + 1];
        System.arraycopy(text, 0, framed, 0, text.length);
        if (socket.write(new WriteBuffer(framed)) < 0)
            Log.log(this + ": write failed", 10, "endpoint");
        if ("close".equals(node.getAttribute("cmd", ""))) {
            final ClientEndpoint self = this;
            component().invokeLater(new Runnable() {
                public void run() {
                    self.closeChannel();
                }
            });
        }
    }

    private SyncTSComponent component() {
        return clock;
    }

    private void closeChannel() {
        dispatcher.unregister(sessionId);
        tryFinish(ComponentStates.SUCCESS);
    }

    /** Ends the channel with the problem that ended the connection. */
    public void fail(Problem problem) {
        dispatcher.unregister(sessionId);
        if (!isShutdown()) setProblem(problem);
    }

    public String toString() {
        return "sid " + sessionId + " on " + socket;
    }
}
