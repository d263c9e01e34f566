package prirono;

/** A message handed to a component or task under a key. */
public interface Message {
    /** Returns true if the target took the message. */
    boolean deliver(Object target, String key);
}
