package prirono.osa2;

import prirono.SyncTSComponent;
import prirono.TcpSocket;
import prirono.client.ClientEndpoint;
import prirono.client.SessionFactory;
import prirono.client.SessionHandle;
import prirono.client.XmlHandler;
import prirono.client.XmlSocketReader;
import prirono.client.problem.Problem;
import prirono.collect.util.CircularArrayList;
import prirono.collect.util.MapCollection;
import prirono.util.XmlDispatcher;

/**
 * The TCP connection to the streaming client with its XML channels: channel "0" carries the
 * connection's own commands (the handshake), and every stream session gets a channel of its own.
 */
public final class ServerConnection implements SessionFactory {

    public static final String CONTROL_CHANNEL = "0";

    private final SyncTSComponent component;
    private final TcpSocket socket;
    private final XmlDispatcher dispatcher = new XmlDispatcher(ClientEndpoint.SESSION_ID);
    private final CircularArrayList endpoints = new CircularArrayList();
    private final ClientEndpoint control;
    private int nextSessionId = 1;
    private Problem failure;

    ServerConnection(SyncTSComponent component, TcpSocket socket, XmlHandler controlHandler) {
        this.component = component;
        this.socket = socket;
        new XmlSocketReader(component, dispatcher, socket, "xml-" + socket.getEndpoint());
        control = new ClientEndpoint(component, CONTROL_CHANNEL, socket, dispatcher);
        control.register(controlHandler);
        control.start();
    }

    ClientEndpoint getControl() {
        return control;
    }

    /** A new channel; on a failed connection the channel ends at once with that problem. */
    public SessionHandle createSession(String streamName, MapCollection options) {
        ClientEndpoint e = new ClientEndpoint(component, "" + nextSessionId++, socket, dispatcher);
        e.start();
        if (failure != null) e.fail(failure);
        else endpoints.add(e);
        return new SessionHandle(e, streamName, options);
    }

    /** Ends every channel with the problem and closes the socket. */
    void fail(Problem problem) {
        if (failure != null) return;
        failure = problem;
        socket.close();
        control.fail(problem);
        for (int i = 0; i < endpoints.size(); i++)
            ((ClientEndpoint) endpoints.get(i)).fail(problem);
        endpoints.clear();
    }

    public String toString() {
        return "ServerConnection(" + socket.getEndpoint() + ")";
    }
}
