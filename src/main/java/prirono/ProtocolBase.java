package prirono;

import prirono.collect.util.MapCollection;

/** A protocol with its configuration. */
public abstract class ProtocolBase {
    protected final MapCollection config;

    protected ProtocolBase(MapCollection config) {
        this.config = config;
    }

    public final MapCollection getConfigMap() {
        return config;
    }
}
