package prirono;

/** A unit of work on a component: it is started once and ends with a result. */
public interface Operation extends ContextHolder {
    void start();

    /** Runs the runnable once the operation has ended, at once if it has. */
    void onDone(Runnable runnable);

    boolean isRunning();
}
