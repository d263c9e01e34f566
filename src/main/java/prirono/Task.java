package prirono;

/**
 * A unit of work with a result, run under a manager.
 */
public interface Task {
    /** The result so far, or null. */
    Object getResult();

    /** The manager this task runs under. */
    Manager getManager();

    /** Runs tasks; the top-level task is the one the manager was started for. */
    interface Manager {
        Object getTopLevelTask();
    }
}
