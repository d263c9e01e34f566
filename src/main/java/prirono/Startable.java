package prirono;

/** Something started once. */
public interface Startable {
    void start();
}
