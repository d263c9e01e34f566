/*
 * Holds a system listener until the task runs on the loop, then stores it on the owner's system,
 * replacing any earlier one, null included.
 */
package prirono.osa2;

import prirono.osa2.listeners.PrironoSystemListener;

/** Queued AsyncPrironoSystem.setSystemListener. */
public class SetSystemListenerTask implements Runnable {

    final AsyncPrironoSystem owner;
    private final PrironoSystemListener listener;

    SetSystemListenerTask(AsyncPrironoSystem owner, PrironoSystemListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void run() {
        owner.system.systemListener = listener;
    }
}
