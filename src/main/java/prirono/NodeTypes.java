package prirono;

/** Names of the configuration node of a small device: such nodes run without a watchdog. */
public final class NodeTypes {
    public static final String LIGHT = "light";
    public static final String MOBILE = "mobile";
    public static final String EMBEDDED = "embedded";

    private NodeTypes() {
    }
}
