package prirono.util;

/**
 * A linked structure whose links contradict each other, found while changing it.
 */
public class InconsistentLinkException extends IllegalStateException {
    public InconsistentLinkException() {
        super("Inconsistent links");
    }
}
