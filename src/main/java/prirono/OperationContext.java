package prirono;

/** What an AbstractOperation runs in: its component. */
public interface OperationContext extends ContextHolder {
}
