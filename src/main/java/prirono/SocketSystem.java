package prirono;

import prirono.util.xml.XmlNodeView;

/**
 * The environment components run in: configuration, clock, owners and the socket factories. The
 * first component made on it becomes its root component, the one sockets are served from.
 */
public abstract class SocketSystem {
    /** The component sockets of this system are run on: the first component made on it. */
    public SyncTSComponent component;
    private final Owner ownerPool = new Owner(5, "socketsystem", null);
    private final AbstractNonLogging timeSource = new SystemTimeSource();
    private SocketCore core;

    /** The configuration node. */
    public abstract XmlNodeView getConfig();

    public abstract StreamSocketFactory getTcpFactory();

    public synchronized SocketCore getConfigHolder() {
        if (core == null)
            core = new SocketCore(new Config(getConfig()));
        return core;
    }

    public AbstractNonLogging getOwnerFactory() {
        return timeSource;
    }

    public Owner getOwnerPool() {
        return ownerPool;
    }

    public long now() {
        return Timing.currentTime();
    }

    /** Takes a new component into this system and starts its working thread. */
    void adopt(SyncTSComponent c) {
        synchronized (this) {
            if (component == null) {
                component = c;
                getConfigHolder().rootComponent = c;
            }
        }
        c.start(new Scheduler(c.toString()));
    }
}
