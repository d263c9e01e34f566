/*
 * A protocol factory tied to one TCP endpoint. connect, the session from newInstance and the
 * handle from create each start a ConnectHandler toward that endpoint on a component. The session
 * waits for the handler to finish and gives its channel to the listener with an empty OctoBuffer.
 * The handle gives its envelope to the handler. derive builds a separate factory for the endpoint
 * named by the spec.
 */
package prirono;

import prirono.util.OctoBuffer;

/** The TCP protocol to one endpoint. */
public final class TcpProtocolFactory extends ProtocolFactory {
    private final SocketEndpoint endpoint;

    public TcpProtocolFactory(SocketEndpoint endpoint) {
        super(null);
        this.endpoint = endpoint;
    }

    public SocketEndpoint getEndpoint() {
        return endpoint;
    }

    /** Starts connecting to the endpoint on the component. */
    public ConnectHandler connect(SyncTSComponent component) {
        // Here the handler is given no envelope, unlike the one built in create.
        ConnectHandler handler = new ConnectHandler(component, endpoint, null);
        handler.start();
        return handler;
    }

    @Override
    public ProtocolSession newInstance(final SystemContext systemContext) {
        return new ProtocolSession() {
            @Override
            public void accept(final ConnectListener listener) {
                final ConnectHandler handler = connect(systemContext.component);
                handler.onDone(new Runnable() {
                    @Override
                    public void run() {
                        DuplexChannel c = handler.getChannel();
                        // The listener is called only when the finished channel is a
                        // ConnectRequest; a null or other channel reports nothing.
                        if (c instanceof ConnectRequest)
                            listener.accept(new OctoBuffer(), (ConnectRequest) c);
                    }
                });
            }
        };
    }

    @Override
    public ProtocolHandle create(final SystemContext systemContext, ProtocolKey invocation, final OctoBuffer envelope) {
        return new ProtocolHandle() {
            @Override
            public ConnectHandler open() {
                ConnectHandler handler = new ConnectHandler(systemContext.component, endpoint, envelope);
                handler.start();
                return handler;
            }
        };
    }

    @Override
    public ProtocolFactory derive(ProtocolSpec invocation) {
        // The result depends only on the spec's endpoint, not on this factory's endpoint.
        return new TcpProtocolFactory(invocation.getEndpoint());
    }

    @Override
    public String toString() {
        return "tcp:" + endpoint;
    }
}
