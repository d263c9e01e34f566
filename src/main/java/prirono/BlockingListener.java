/*
 * Opens a listening server socket as a blocking operation and reports the outcome through a
 * ListenHandle. execute performs the listen through the selector and turns an IOException into
 * failure 40102. onComplete then does one of two things. If the operation was not started, it
 * closes any socket and detaches. Otherwise it records the actual bound endpoint, registers the
 * socket for closing, marks the handle ready and installs an AcceptTask.
 */
package prirono;

import java.io.IOException;

/**
 * Listens on the given address.
 */
public class BlockingListener extends BlockingOperation {

    ServerSocketHandle server;
    final TcpSocketFactory owner;
    private final ListenHandle context;
    private final TcpSelector selector;
    private final BindAddress address;

    BlockingListener(TcpSocketFactory owner, SyncTSComponent parent, String label, ListenHandle context, TcpSelector selector, BindAddress address) {
        super(parent, label);
        this.owner = owner;
        this.context = context;
        this.selector = selector;
        this.address = address;
        link(context);
    }

    @Override
    protected PrioritizedTask execute() {
        try {
            server = selector.listen(address.endpoint, address.options);
        } catch (IOException ex) {
            Logger.logDetail(ex, "Cannot listen on " + address, 15, "osf2tcp");
            return Failures.create(40102, ex.getMessage());
        }
        return Done.RESULT;
    }

    @Override
    protected void onComplete() {
        // A stopped operation may still hold a socket that execute opened; it is closed with the
        // stop reason before the handle lets go of this listener.
        if (!isStarted()) {
            if (server != null) {
                server.close(getStopReason());
            }
            context.detach(this, "listener");
            return;
        }
        final SocketEndpoint local = server.getLocalEndpoint();
        // When the socket's local endpoint differs from the requested one, the handle's address is
        // replaced so it shows where the socket is actually bound.
        if (!local.matches(address.endpoint)) {
            context.setAddress(new BindAddress(local));
        }
        AcceptTask dbg = new AcceptTask(this, context);
        context.addResource(prirono.util.Closers.of(server));
        context.markReady();
        server.addAcceptHandler(dbg);
    }
}
