/*
 * onStart builds an anonymous ConnectRequest and hands it to the socket system's TCP factory. Once
 * connected, the handler either stores the request as its channel and finishes at once, or
 * attaches a DataPump to the request and passes control to a PipeStartTask when the pump is done.
 * The request's done hook turns a request that ended without a channel into failure 40102. The
 * package-level static accessors let other classes of the package read and set this handler's
 * private state.
 */
package prirono;

import prirono.util.OctoBuffer;

/**
 * Connects to an endpoint through the component's TCP factory. An envelope, if given, is sent
 * first (through a DataPump); then the handler ends successfully and holds the connection.
 */
public final class ConnectHandler extends BaseOperation {
    /** Told when the connection cannot be made after all. */
    public interface Callback {
        void fail();
    }

    private final SocketEndpoint endpoint;
    private final OctoBuffer envelope;
    private DuplexChannel channel;
    private Callback callback;

    public ConnectHandler(SyncTSComponent component, SocketEndpoint endpoint, OctoBuffer envelope) {
        super(component);
        this.endpoint = endpoint;
        this.envelope = envelope;
    }

    public DuplexChannel getChannel() {
        return channel;
    }

    @Override
    protected void onStart() {
        final SocketSystem system = component.getSocketSystem();
        final ConnectRequest request = new ConnectRequest(system, component) {
            @Override
            protected void onConnected() {
                // A null or empty envelope skips the pump, and the request itself becomes the
                // channel.
                if (envelope == null || envelope.isEmpty()) {
                    setChannel(ConnectHandler.this, this);
                    notifyConnected(ConnectHandler.this, this);
                } else {
                    DataPump pump = new DataPump(this, envelope);
                    // The pump is a child of the request, not of this handler.
                    addChild(pump);
                    pump.onDone(new PipeStartTask(ConnectHandler.this, pump, this));
                    pump.start();
                }
            }
        };
        request.onDone(new Runnable() {
            @Override
            public void run() {
                // channel is still null only when neither path stored it. The isShutdown check
                // keeps a handler that has already ended from failing a second time. The callback
                // is told before fail runs.
                if (channel == null && !isShutdown()) {
                    if (callback != null)
                        callback.fail();
                    fail(40102);
                }
            }
        });
        system.getTcpFactory().connect(endpoint, false, new BindAddress(null), request);
    }

    static void setChannel(ConnectHandler handler, DuplexChannel channel) {
        handler.channel = channel;
    }

    static void notifyConnected(ConnectHandler handler, Connection connection) {
        Log.log("Connected to " + handler.endpoint + ": " + connection, 15, "socksys");
        // Finishing with Done.RESULT marks success. Callers should read getChannel only after
        // this.
        handler.finish(Done.RESULT);
    }

    static SocketEndpoint getEndpoint(ConnectHandler handler) {
        return handler.endpoint;
    }

    static Callback getCallback(ConnectHandler handler) {
        return handler.callback;
    }

    @Override
    public String toString() {
        return "connect " + endpoint;
    }
}
