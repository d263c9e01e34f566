package prirono;

/** Hands the outcome of a blocking worker to its operation on the component's thread. */
final class WorkerResultTask implements Runnable {
    private final ChannelTask worker;
    private final PrioritizedTask outcome;

    WorkerResultTask(ChannelTask worker, PrioritizedTask outcome) {
        this.worker = worker;
        this.outcome = outcome;
    }

    @Override
    public void run() {
        BlockingOperation.completeWith(ChannelTask.getOwner(worker), outcome);
    }

    @Override
    public String toString() {
        return "result " + outcome + " of " + worker.getName();
    }
}
