/*
 * SyncOperation that runs on one component while keeping a reference to another as its parent.
 */
package prirono;

public class WrappedOperation extends SyncOperation {

    final SyncTSComponent parent;

    WrappedOperation(SyncTSComponent parent, SyncTSComponent sc) {
        super(sc);
        this.parent = parent;
    }
}
