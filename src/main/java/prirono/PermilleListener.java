package prirono;

/**
 * Told of progress in per mille (1000 means done).
 */
public interface PermilleListener {

    void onStatus(int permille);
}
