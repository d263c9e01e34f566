/*
 * Creates TCP selectors and starts listen and connect work on them. listen and connect look up the
 * TcpSelector that the system's component holds for this factory. They then build a
 * BlockingListener or ConnectOperation and post it to the selector's queue, or fail with code
 * 40102 when there is no selector.
 */
package prirono;

import java.io.IOException;

public final class TcpSocketFactory implements StreamSocketFactory, SelectorSource {

    final PlatformCore owner;

    public TcpSocketFactory(PlatformCore owner) {
        this.owner = owner;
    }

    private TcpSelector selectorOf(SocketSystem system) {
        return (TcpSelector) system.component.getSelector(this);
    }

    @Override
    public SocketSelector createSelector(SyncTSComponent parent) {
        TcpSelector selector = null;
        try {
            selector = new TcpSelector(this, parent);
        } catch (IOException ex) {
            Logger.logDetail(ex, "Cannot create selector", 10, "osf2tcp");
        }
        // Returns null when the TcpSelector constructor throws; the IOException is logged at level
        // 10.
        return selector;
    }

    @Override
    public ListenResult listen(SocketSystem system, BindAddress addr) {
        TcpSelector selector = selectorOf(system);
        // The handle is returned at once, while the listen runs later from the selector queue and
        // reports its outcome through the handle.
        ListenHandle context = new ListenHandle(system, addr);
        if (selector == null) {
            context.fail(40102, "Cannot initialize socket system");
        } else {
            BlockingListener op = new BlockingListener(this, system.component, "Listen " + addr.endpoint, context, selector, addr);
            selector.queue.post(op);
        }
        return context;
    }

    @Override
    public void connect(SocketEndpoint dest, boolean secure, BindAddress addr, ConnectRequest operation) {
        TcpSelector selector = selectorOf(operation.system);
        if (selector == null) {
            operation.fail(40102);
            return;
        }
        ConnectOperation connect = new ConnectOperation(this, selector.getComponent(), "Connect " + addr.endpoint, dest, selector, secure, addr, operation);
        // The operation is attached to the request before it is posted, so the link exists before
        // the queue can run it.
        operation.attach(connect);
        selector.queue.post(connect);
    }

    @Override
    public String toString() {
        return "TCPSocketFactory from " + owner;
    }

}
