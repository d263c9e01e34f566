package prirono;

/**
 * Result that suggests an HTTP status.
 */
public interface StatusResult extends PrioritizedTask {
    /**
     * The suggested HTTP status.
     */
    int getStatus();
}
