package prirono;

/**
 * Thrown by an operation that this implementation does not offer.
 */
public class UnsupportedException extends UnsupportedOperationException {
    public UnsupportedException() {
        super();
    }

    public UnsupportedException(String message) {
        super(message);
    }
}
