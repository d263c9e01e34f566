package prirono;

import prirono.collect.util.HashMap;
import prirono.platform.PlatformConfig;
import prirono.util.AttributeParser;
import prirono.util.xml.XmlNodeView;

/**
 * The socket system of one product: its name, config node, TCP socket factory and clock, and a
 * small byte store. As a log filter it passes messages up to the config's LogLevel (default 20).
 * The other arguments of the constructor are taken and not kept.
 */
public final class PrironoConfig extends SocketSystem implements MessageFilter {
    private final String product;
    private final XmlNodeView config;
    private final StreamSocketFactory tcpFactory;
    private final PlatformConfig timerPlatform;
    private volatile byte[] data = new byte[0];

    public PrironoConfig(String directory, String fileName, String product, XmlNodeView config, Object owner,
            boolean persistent, Object context, PlatformConfig platform, StreamSocketFactory tcpFactory,
            MessageGateway udpFactory, PlatformConfig dnsPlatform, PlatformConfig timerPlatform, Object listener,
            HashMap properties) {
        this.product = product;
        this.config = config;
        this.tcpFactory = tcpFactory;
        this.timerPlatform = timerPlatform;
    }

    @Override
    public XmlNodeView getConfig() {
        return config;
    }

    @Override
    public StreamSocketFactory getTcpFactory() {
        return tcpFactory;
    }

    @Override
    public long now() {
        return timerPlatform != null ? timerPlatform.currentTime() : super.now();
    }

    @Override
    public boolean accept(String tag, int level) {
        return level <= AttributeParser.getInt(config, "LogLevel", 20);
    }

    /** The stored bytes. */
    public synchronized byte[] current() {
        return data;
    }

    static synchronized void setData(PrironoConfig config, byte[] data) {
        config.data = data;
    }

    static PrironoConfig getStore(PrironoConfig config) {
        return config;
    }

    @Override
    public String toString() {
        return "PrironoConfig(" + product + ")";
    }
}
