package prirono.osa2;

import prirono.osa2.listeners.PrironoLauncher;

/** Queued AsyncPrironoSystem.open: opens the system with the launcher on the loop. */
public class OpenTask implements Runnable {

    final AsyncPrironoSystem owner;
    private final PrironoLauncher launcher;

    OpenTask(AsyncPrironoSystem owner, PrironoLauncher launcher) {
        this.owner = owner;
        this.launcher = launcher;
    }

    public void run() {
        owner.system.open(launcher);
    }
}
