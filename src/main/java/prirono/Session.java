package prirono;

/** A session that is started once (a tunnel connection). */
public interface Session {
    void start();
}
