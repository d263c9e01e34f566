package prirono.collect;

/**
 * Facts about the running Java platform.
 */
public final class RuntimeInfo {
    private static final long START = System.currentTimeMillis();

    private RuntimeInfo() {
    }

    /** The VM name and version, for example "Dalvik 2.1.0". */
    public static String getPlatformId() {
        return System.getProperty("java.vm.name", "java") + " " + System.getProperty("java.vm.version", "");
    }

    /** Milliseconds since this class was loaded, which happens when the library starts. */
    public static long getUptime() {
        return System.currentTimeMillis() - START;
    }
}
