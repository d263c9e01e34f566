package prirono;

/** Makes the socket selector of a component; components keep one per source. */
public interface SelectorSource extends ResourceFactory {
    SocketSelector createSelector(SyncTSComponent parent);

    @Override
    default ComponentResource create(SyncTSComponent component) {
        return createSelector(component);
    }
}
