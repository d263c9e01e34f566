package prirono.platform;

import java.net.UnknownHostException;
import prirono.IpAddress;
import prirono.MessageGateway;
import prirono.StreamSocketFactory;
import prirono.util.xml.XmlNodeView;

/**
 * The platform the library runs on. On this (Java) platform sockets come from java.nio, so the
 * platform offers no socket factories of its own and useJavaSockets is true; host names resolve
 * through the JavaDnsPlatform.
 */
public class PlatformConfig {
    private static final PlatformConfig DEFAULT = new PlatformConfig(new JavaDnsPlatform("java"));
    private static PlatformConfig current = DEFAULT;

    private final PlatformApi api;

    public PlatformConfig(PlatformApi api) {
        this.api = api;
    }

    public static PlatformConfig get() {
        return current;
    }

    public static PlatformConfig getDefault() {
        return DEFAULT;
    }

    /** Makes the given platform the current one. */
    public static void set(PlatformConfig config) {
        current = config == null ? DEFAULT : config;
    }

    public static String getName() {
        return current.api.getName();
    }

    public PlatformApi getApi() {
        return api;
    }

    public boolean useJavaSockets() {
        return true;
    }

    /** Platform UDP sockets; this platform has none. */
    public MessageGateway createUdpFactory(XmlNodeView conf, int bufferSize) {
        return null;
    }

    /** Platform TCP sockets; this platform has none. */
    public StreamSocketFactory createTcpFactory(XmlNodeView conf) {
        return null;
    }

    public long currentTime() {
        return api.getCurrentTime();
    }

    public IpAddress[] resolveHost(String host) throws UnknownHostException {
        return api.resolveHost(host);
    }

    @Override
    public String toString() {
        return "platform " + api.getName();
    }
}
