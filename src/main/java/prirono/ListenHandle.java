package prirono;

import java.util.ArrayList;
import prirono.util.OctoBuffer;

/**
 * The result of TcpSocketFactory.listen: ready once the socket listens; accepted connections go
 * to the accept listener. Stopping it closes the socket (its resources).
 */
public final class ListenHandle extends ComponentBase implements ListenResult {
    private final SocketSystem system;
    private BindAddress address;
    private boolean ready;
    private MoveListener acceptListener;
    private final ArrayList<Runnable> resources = new ArrayList<Runnable>(1);

    public ListenHandle(SocketSystem system, BindAddress address) {
        super(system.component);
        this.system = system;
        this.address = address;
        enter(ComponentStates.RUNNING);
    }

    @Override
    public BindAddress getAddress() {
        return address;
    }

    void setAddress(BindAddress address) {
        this.address = address;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    void markReady() {
        ready = true;
        Logger.log("Listening on " + address, 15, "osf2tcp");
    }

    void fail(int code, String reason) {
        Logger.log("Cannot listen on " + address + ": " + reason, 10, "osf2tcp");
        finish(Failures.create(code, reason));
    }

    /** Runs the closer when this handle ends. */
    void addResource(Runnable closer) {
        if (isShutdown())
            closer.run();
        else
            resources.add(closer);
    }

    /** The operation no longer serves this handle; without readiness the handle ends. */
    void detach(Object operation, String role) {
        if (!ready)
            finish(Failures.create(40102, role + " " + operation + " ended"));
    }

    @Override
    public void setAcceptListener(MoveListener listener) {
        this.acceptListener = listener;
    }

    /** A connection came in (component thread). */
    void accepted(WrappedTcpChannel channel) {
        if (acceptListener != null && !isShutdown())
            acceptListener.onMoved(new OctoBuffer(), channel);
        else
            channel.closeChannel();
    }

    @Override
    protected void onComplete() {
        for (int i = 0; i < resources.size(); i++)
            resources.get(i).run();
        resources.clear();
    }

    @Override
    public String toString() {
        return "listen " + address + " in " + system;
    }
}
