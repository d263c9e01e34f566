package prirono;

/** An established connection. */
public interface Connection extends DuplexChannel {
}
