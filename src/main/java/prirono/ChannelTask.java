/*
 * Runs a blocking operation on this worker thread and posts the outcome back to the operation's
 * component, so the result is handled there rather than on this thread.
 */
package prirono;

/**
 * 
 * Worker thread that runs a blocking operation and
 * hands its outcome to the operation's component.
 */
public class ChannelTask extends WorkerThread {
    final BlockingOperation owner;

    ChannelTask(final BlockingOperation operation, final String name) {
        super(name);
        owner = operation;
    }

    @Override
    public void execute() {
        // Stays the aborted outcome only if execute throws something that is not a
        // RuntimeException.
        PrioritizedTask outcome = AbortedOutcome.INSTANCE;

        try {
            outcome = owner.execute();
        } catch (final RuntimeException re) {
            outcome = Failures.create(40025, "Caught exception: " + re.getMessage());
            throw re;
        } finally {
            // Runs on both normal and exceptional exit, so the component is handed an outcome
            // either way.
            owner.component.scheduleMT(new WorkerResultTask(this, outcome));
        }

        // Reached only on a normal return; when the exception is rethrown, the worker link is left
        // set.
        BlockingOperation.setWorker(owner, null);
    }

    static BlockingOperation getOwner(final ChannelTask task) {
        return task.owner;
    }
}
