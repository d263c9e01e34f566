/*
 * Blocks on one accept of the listening socket on this worker thread, then moves the socket onto
 * the component's working thread through scheduleMT. There the pending count is lowered, the
 * socket is wrapped and handed to the listen handle, and the accept handler is registered again
 * for the next connection. A failed accept lowers the pending count too, but returns without
 * registering the handler again.
 */
package prirono;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/** Waits for one connection on a listening socket and hands it to the listen handle. */
final class AcceptThread extends WorkerThread {
    private final ListenHandle context;
    private final ServerSocketHandle server;
    private final AcceptTask handler;

    AcceptThread(ListenHandle context, ServerSocketHandle server, AcceptTask handler, String label) {
        super(label);
        this.context = context;
        this.server = server;
        this.handler = handler;
    }

    @Override
    public void execute() {
        final SocketChannel accepted;
        try {
            accepted = server.server.accept();
        } catch (IOException ex) {
            server.addPending(-1);
            // A failure after the server has closed is not logged.
            if (!server.isClosed())
                Logger.logDetail(ex, "Accept on " + server + " failed", 10, "osf2tcp");
            return;
        }
        // The pending count is lowered inside the scheduled runnable, so it drops only once the
        // socket has reached the listen handle or been closed.
        server.selector.component.scheduleMT(new Runnable() {
            @Override
            public void run() {
                server.addPending(-1);
                try {
                    context.accepted(new WrappedTcpChannel(server.selector, new OctoSocketChannel(accepted), true));
                } catch (IOException ex) {
                    Logger.logDetail(ex, "Cannot use accepted socket", 10, "osf2tcp");
                    try {
                        accepted.close();
                    } catch (IOException closeEx) {
                        Logger.logDetail(closeEx, "Cannot close accepted socket", 10, "osf2tcp");
                    }
                }
                // The next connection is waited for by a new accept.
                server.addAcceptHandler(handler);
            }
        });
    }
}
