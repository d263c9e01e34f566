/*
 * Chooses between Java and platform socket implementations when building UDP and TCP factories.
 * Each create method asks isUseJavaSockets which kind is preferred and tries that kind first. If
 * it gets null, it falls back to the other kind, then logs the factory it chose. The preference
 * starts from the platform default, which a UseJavaSockets attribute can override, and is computed
 * once and cached in static fields.
 */
package prirono;

import prirono.util.AttributeParser;
import prirono.util.xml.XmlNodeView;

/**
 * Static utility methods for creating socket factories based on the
 * current platform configuration
 */
public final class SocketFactories {

    /**
     * The cached choice and whether it has been computed; the configuration seen on the first call
     * decides it for all later calls, whatever conf they pass.
     */
    private static boolean useJavaSockets, javaSocketsChecked;

    public static MessageGateway createUdpFactory(XmlNodeView conf, int bufferSize) {
        MessageGateway result;
        if (isUseJavaSockets(conf)) {
            result = prirono.collect.JavaSockets.createUdpFactory(conf, bufferSize);
            // A null result means the preferred kind is unavailable; the other kind is then tried,
            // and if it is also null, null is returned as is.
            if (result == null) {
                Logger.log("We want to use Java UDP sockets but they are not available", 15, "Factory");
                result = prirono.platform.PlatformConfig.get().createUdpFactory(conf, bufferSize);
            }
        } else {
            result = prirono.platform.PlatformConfig.get().createUdpFactory(conf, bufferSize);
            if (result == null) {
                Logger.log("We want to use platform UDP sockets but they are not available", 15, "Factory");
                result = prirono.collect.JavaSockets.createUdpFactory(conf, bufferSize);
            }
        }
        Logger.log("UDP factory is " + result, 15, "Factory");
        return result;
    }

    public static StreamSocketFactory createTcpFactory(XmlNodeView conf) {
        StreamSocketFactory result;
        if (isUseJavaSockets(conf)) {
            result = prirono.collect.JavaSockets.createTcpFactory();
            if (result == null) {
                Logger.log("We want to use Java TCP sockets but they are not available", 15, "Factory");
                result = prirono.platform.PlatformConfig.get().createTcpFactory(conf);
            }
        } else {
            result = prirono.platform.PlatformConfig.get().createTcpFactory(conf);
            if (result == null) {
                Logger.log("We want to use platform TCP sockets but they are not available", 15, "Factory");
                result = prirono.collect.JavaSockets.createTcpFactory();
            }
        }
        Logger.log("TCP factory is " + result, 15, "Factory");
        return result;
    }

    private static boolean isUseJavaSockets(XmlNodeView conf) {
        if (javaSocketsChecked) {
            return useJavaSockets;
        }
        useJavaSockets = prirono.platform.PlatformConfig.get().useJavaSockets();
        // The attribute overrides the platform value only when it is present, and the platform
        // value is passed as its default.
        if (conf.hasAttribute("UseJavaSockets")) {
            useJavaSockets = AttributeParser.getBoolean(conf, "UseJavaSockets", useJavaSockets);
            Logger.log("Config says UseJavaSockets=" + useJavaSockets, 15, "Factory");
        }
        javaSocketsChecked = true;
        return useJavaSockets;
    }
}
