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
    private ExceptionPolicy policyA;
    private ExceptionPolicy policyB;
	private RequestQueue firstQueue;
	private RequestQueue secondQueue;
	private Sink sinkA;
	private Sink sinkB;

    /**
     * source is stored as target, dest as endpoint, rw and http as policyA and policyB, and hp and
     * err as sinkA and sinkB.
     */
    public ConnectSession(final SyncTSComponent thych, final DuplexChannel source, final SocketEndpoint dest,
            final ExceptionPolicy rw, final ExceptionPolicy http, final Sink hp,
            final Sink err) {
        super(thych);
        target = source;
        endpoint = dest;
        policyA = rw;
        policyB = http;
        sinkA = hp;
        sinkB = err;
    }

    @Override
    protected void initialize() {
        // The connection to endpoint is made a child before its completion handler is attached.
        handler = new TcpProtocolFactory(endpoint).connect(component);
        addChild(handler);
        handler.onDone(new ConnectDoneHandler(this));
    }

    /**
     * These static accessors give the session's helpers access to its private state.
     * acceptConnection adds a child and returns the result of addChild.
     */
    static boolean acceptConnection(final ConnectSession session, final Operation child) {
        return session.addChild(child);
    }

    static void setFirstQueue(final ConnectSession session, final RequestQueue queue) {
        session.firstQueue = queue;
    }

    static Runnable stepTask(final ConnectSession session, final int step) {
        return session.createStep(step);
    }

    static ConnectHandler getHandler(final ConnectSession session) {
        return session.handler;
    }

    static ExceptionPolicy getPolicyB(final ConnectSession session) {
        return session.policyB;
    }

    static DuplexChannel getTarget(final ConnectSession session) {
        return session.target;
    }

    static Sink getSinkB(final ConnectSession session) {
        return session.sinkB;
    }

    static ExceptionPolicy getPolicyA(final ConnectSession session) {
        return session.policyA;
    }

    static RequestQueue getFirstQueue(final ConnectSession session) {
        return session.firstQueue;
    }

    static void setSecondQueue(final ConnectSession session, final RequestQueue queue) {
        session.secondQueue = queue;
    }

    static RequestQueue getSecondQueue(final ConnectSession session) {
        return session.secondQueue;
    }

    static boolean releaseChild(final ConnectSession session, final Operation child) {
        // Returns whatever the session's own releaseChild returns.
        return session.releaseChild(child);
    }

    static Sink getSinkA(final ConnectSession session) {
        return session.sinkA;
    }
}
