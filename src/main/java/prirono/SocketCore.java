package prirono;

/**
 * The shared part of a socket system: its first (root) component and its configuration; values
 * published to it (such as a detected IPv6 prefix) are logged.
 */
public class SocketCore {
    public SyncTSComponent rootComponent;

    private final Config config;

    public SocketCore(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    /** Logs a value found for the system (nothing reads it back). */
    public void publish(Object value) {
        if (value == null)
            return;
        Logger.log("Published " + value, 15, "socksys");
    }
}
