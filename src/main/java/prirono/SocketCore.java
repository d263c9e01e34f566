package prirono;

import prirono.collect.util.CircularArrayList;

/**
 * The shared part of a socket system: its first (root) component, its configuration and the
 * values published to it (such as a detected IPv6 prefix).
 */
public class SocketCore {
    public SyncTSComponent rootComponent;
    private final CircularArrayList published = new CircularArrayList();

    private final Config config;

    public SocketCore(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    /** Keeps the value for later readers; the newest of a class replaces older ones. */
    public void publish(Object value) {
        if (value == null)
            return;
        synchronized (published) {
            for (int i = published.size() - 1; i >= 0; i--)
                if (published.get(i).getClass() == value.getClass())
                    published.removeAt(i);
            published.add(value);
        }
        Logger.log("Published " + value, 15, "socksys");
    }

    /** The newest published value of the given class, or null. */
    public Object getPublished(Class<?> type) {
        synchronized (published) {
            for (int i = published.size() - 1; i >= 0; i--)
                if (type.isInstance(published.get(i)))
                    return published.get(i);
        }
        return null;
    }
}
