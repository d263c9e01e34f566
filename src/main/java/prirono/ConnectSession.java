/*
 * Builds a composite operation that connects to one endpoint and lets the package's helper classes
 * serve the source channel over that connection. Its fields hold the endpoint, the request and
 * response policies, the two queues and the up and down sinks. The static accessors let those
 * helpers read and set this state and add or release child operations. No connection is attempted
 * until initialize runs.
 */
package prirono;

import prirono.util.Sink;

/**
 * Connects to the given endpoint and serves
 * the target channel through it.
 */
public final class ConnectSession extends ComposedOperation {
    private DuplexChannel target;
    private SocketEndpoint endpoint;
    private ConnectHandler handler;
    private ExceptionPolicy requestPolicy;
    private ExceptionPolicy responsePolicy;
	private RequestQueue requestQueue;
	private RequestQueue responseQueue;
	private Sink upSink;
	private Sink downSink;

    public ConnectSession(final SyncTSComponent component, final DuplexChannel source, final SocketEndpoint dest,
            final ExceptionPolicy requestPolicy, final ExceptionPolicy responsePolicy, final Sink upSink,
            final Sink downSink) {
        super(component);
        target = source;
        endpoint = dest;
        this.requestPolicy = requestPolicy;
        this.responsePolicy = responsePolicy;
        this.upSink = upSink;
        this.downSink = downSink;
    }

    @Override
    protected void initialize() {
        // The handler is created here rather than in the constructor, so connecting starts only at
        // initialization; it becomes a child, and ConnectDoneHandler runs when it finishes.
        handler = new TcpProtocolFactory(endpoint).connect(component);
        addChild(handler);
        handler.onDone(new ConnectDoneHandler(this));
    }

    static boolean acceptConnection(final ConnectSession session, final Operation child) {
        return session.addChild(child);
    }

    /**
     * Both queues start null and are filled in only through these setters.
     */
    static void setRequestQueue(final ConnectSession session, final RequestQueue queue) {
        session.requestQueue = queue;
    }

    static Runnable stepTask(final ConnectSession session, final int step) {
        return session.createStep(step);
    }

    static ConnectHandler getHandler(final ConnectSession session) {
        return session.handler;
    }

    static ExceptionPolicy getResponsePolicy(final ConnectSession session) {
        return session.responsePolicy;
    }

    static DuplexChannel getTarget(final ConnectSession session) {
        return session.target;
    }

    static Sink getDownSink(final ConnectSession session) {
        return session.downSink;
    }

    static ExceptionPolicy getRequestPolicy(final ConnectSession session) {
        return session.requestPolicy;
    }

    static RequestQueue getRequestQueue(final ConnectSession session) {
        return session.requestQueue;
    }

    static void setResponseQueue(final ConnectSession session, final RequestQueue queue) {
        session.responseQueue = queue;
    }

    static RequestQueue getResponseQueue(final ConnectSession session) {
        return session.responseQueue;
    }

    static boolean releaseChild(final ConnectSession session, final Operation child) {
        return session.releaseChild(child);
    }

    static Sink getUpSink(final ConnectSession session) {
        return session.upSink;
    }
}
