package prirono;

/** A log connection that passes what its filter accepts to a backend (none: dropped). */
public final class FilteredConnection {
    private final MessageFilter filter;
    private final LogBackend backend;

    public FilteredConnection(MessageFilter filter, LogBackend backend) {
        this.filter = filter;
        this.backend = backend;
    }

    public boolean log(Object obj, String message, int level, String tag) {
        if (backend == null || (filter != null && !filter.accept(tag, level)))
            return false;
        backend.log(obj, message, level, tag);
        return true;
    }
}
