package prirono.p.android;

/**
 * Receives the log lines of the streaming client service.
 */
public interface OctoLogMessageReceiver {

    void log(String logTag, String msg);
}
