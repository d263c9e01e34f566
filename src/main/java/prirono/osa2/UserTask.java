package prirono.osa2;

/** Queued AsyncPrironoSystem.runOnSystemThread: runs the user's runnable on the loop. */
public class UserTask implements Runnable {

    final AsyncPrironoSystem owner;
    private final Runnable task;

    UserTask(AsyncPrironoSystem owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    public void run() {
        task.run();
    }
}
