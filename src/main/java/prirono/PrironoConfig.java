package prirono;

import prirono.collect.util.HashMap;
import prirono.platform.PlatformConfig;
import prirono.util.AttributeParser;
import prirono.util.xml.XmlNodeView;

/**
 * The socket system of one product: its name, config node, platform and socket factories, and a
 * small byte store. As a log filter it passes messages up to the config's LogLevel (default 20).
 */
public final class PrironoConfig extends SocketSystem implements MessageFilter {
    private final String directory;
    private final String fileName;
    private final String product;
    private final XmlNodeView config;
    private final Object owner;
    private final boolean persistent;
    private final Object context;
    private final PlatformConfig platform;
    private final StreamSocketFactory tcpFactory;
    private final MessageGateway udpFactory;
    private final PlatformConfig dnsPlatform;
    private final PlatformConfig timerPlatform;
    private final Object listener;
    private final HashMap properties;
    private byte[] data = new byte[0];

    public PrironoConfig(String directory, String fileName, String product, XmlNodeView config, Object owner,
            boolean persistent, Object context, PlatformConfig platform, StreamSocketFactory tcpFactory,
            MessageGateway udpFactory, PlatformConfig dnsPlatform, PlatformConfig timerPlatform, Object listener,
            HashMap properties) {
        this.directory = directory;
        this.fileName = fileName;
        this.product = product;
        this.config = config;
        this.owner = owner;
        this.persistent = persistent;
        this.context = context;
        this.platform = platform;
        this.tcpFactory = tcpFactory;
        this.udpFactory = udpFactory;
        this.dnsPlatform = dnsPlatform;
        this.timerPlatform = timerPlatform;
        this.listener = listener;
        this.properties = properties;
    }

    @Override
    public XmlNodeView getConfig() {
        return config;
    }

    @Override
    public StreamSocketFactory getTcpFactory() {
        return tcpFactory;
    }

    public MessageGateway getUdpFactory() {
        return udpFactory;
    }

    public PlatformConfig getPlatform() {
        return platform;
    }

    public PlatformConfig getDnsPlatform() {
        return dnsPlatform;
    }

    public String getProduct() {
        return product;
    }

    public HashMap getProperties() {
        return properties;
    }

    @Override
    public long now() {
        return timerPlatform != null ? timerPlatform.currentTime() : super.now();
    }

    @Override
    public boolean accept(String tag, int level) {
        return level <= AttributeParser.getInt(config, "LogLevel", 20);
    }

    /** Appends bytes to the store on the root component's thread, or at once without one. */
    public void addData(byte[] bytes) {
        ByteWriteTask task = new ByteWriteTask(this, bytes);
        if (component != null)
            component.scheduleMT(task);
        else
            task.run();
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
