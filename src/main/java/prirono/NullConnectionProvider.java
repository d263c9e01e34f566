package prirono;

/** A connection provider whose connections drop every message. */
final class NullConnectionProvider implements ConnectionProvider {
    @Override
    public FilteredConnection open(MessageFilter filter) {
        return new FilteredConnection(filter, null);
    }
}
