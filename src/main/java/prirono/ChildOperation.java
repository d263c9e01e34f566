package prirono;

/** An operation that can be stopped by its parent. */
public interface ChildOperation {
    void stop(PrioritizedTask reason);
}
