package prirono;

import prirono.collect.util.MapCollection;

/** A protocol made with its configuration (which it does not keep). */
public abstract class ProtocolBase {
    protected ProtocolBase(MapCollection config) {
    }
}
