package prirono;

/** Work handed back to be run outside a lock (see SyncTSComponent.checkBusyLoop). */
public interface Job extends Runnable {
}
