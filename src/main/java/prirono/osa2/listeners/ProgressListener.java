package prirono.osa2.listeners;

/** Progress in per mille; 1000 means done. */
public interface ProgressListener {
    void gotProgress(int permille);
}
