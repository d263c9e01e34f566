package prirono;

/** An operation whose ending stops its children, with its stop reason. */
public interface ParentOperation {
    PrioritizedTask getStopReason();
}
