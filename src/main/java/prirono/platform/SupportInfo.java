/*
 * Writes support text into an OctoBuffer as six "key: value" lines. The first three values are
 * fixed strings; the platform name comes from PlatformConfig, and the OS and Java lines come from
 * JVM system properties.
 */
package prirono.platform;

import prirono.util.OctoBuffer;

/**
 * Text for a support request: library version, platform and runtime, one "key: value" a line.
 */
public final class SupportInfo {

    private SupportInfo() {
    }

    public static void write(OctoBuffer buf) {
        line(buf, "version", "1603210@v332");
        line(buf, "protocol", "v332");
        line(buf, "variant", "android-sdk");
        line(buf, "platform", PlatformConfig.getName());
        // Three properties joined by spaces; string concatenation turns a missing property into
        // the text "null" instead of failing.
        line(buf, "os", System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
        line(buf, "java", System.getProperty("java.vm.name") + " " + System.getProperty("java.version"));
    }

    private static void line(OctoBuffer buf, String key, String value) {
        // Every line, the last included, ends with "\n".
        buf.writeUtf8(key + ": " + value + "\n");
    }
}
