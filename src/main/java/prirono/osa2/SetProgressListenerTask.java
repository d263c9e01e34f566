/*
 * Holds a progress listener until the task runs on the loop, then stores it on the owner's system,
 * replacing any earlier one, null included.
 */
package prirono.osa2;

import prirono.osa2.listeners.ProgressListener;

/** Queued AsyncPrironoSystem.setProgressListener. */
public class SetProgressListenerTask implements Runnable {

    final AsyncPrironoSystem owner;
    private final ProgressListener listener;

    SetProgressListenerTask(AsyncPrironoSystem owner, ProgressListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void run() {
        owner.system.progressListener = listener;
    }
}
