package prirono;

/** A resource a component keeps per factory (see SyncTSComponent.resolve). */
public interface ComponentResource {
    boolean isValid();
}
