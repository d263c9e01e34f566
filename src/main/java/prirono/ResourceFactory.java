package prirono;

/** Makes a component's resource; null when it cannot. */
public interface ResourceFactory {
    ComponentResource create(SyncTSComponent component);
}
