/*
 * Plain-Java PlatformApi whose working parts are InetAddress host resolution, wall-clock time,
 * thread sleeping and RuntimeInfo uptime and platform id. The node, diagnostics, elapsed-time,
 * retry and timeout queries return null or -1. resolveHost serialises lookups on dnsLock and keeps
 * only IPv4 results, and getDnsCache hands out the DnsCache built in the constructor.
 */
package prirono.platform;

import java.net.InetAddress;
import java.net.UnknownHostException;

import prirono.Assertions;
import prirono.Diagnostics;
import prirono.IpAddress;
import prirono.Logger;
import prirono.Monitor;
import prirono.NodeInfo;
import prirono.NodeView;
import prirono.PlatformNode;
import prirono.collect.RuntimeInfo;
import prirono.util.xml.XmlNodeView;

public final class JavaDnsPlatform implements PlatformApi {
    /**
     * Shared by every resolveHost call on this instance, so only one InetAddress lookup runs at a
     * time per platform.
     */
    final Monitor dnsLock = Monitor.create("PlatformJava DNS");
    private final String name;
    private final DnsCache cache;

    @Override
    public NodeView createNodeView(XmlNodeView xmlNode) {
        return null;
    }

    @Override
    public void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt is reported through Assertions.check, not rethrown, and the thread's
            // interrupt flag stays cleared.
            Assertions.check(false,"Got an interrupted exception");
        }
    }

    @Override
    public void logState() {
        Logger.log("Asked to log system state - not implemented on linux",15,"PlatJava");
    }

    @Override
    public IpAddress[] resolveHost(String hostName) throws UnknownHostException {
        InetAddress[] addresses;
        synchronized (this.dnsLock) {
            addresses = InetAddress.getAllByName(hostName);
        }
        // A null array is logged, then turned into the same UnknownHostException type the lookup
        // throws for unknown names.
        if (addresses == null) {
            Logger.log("GetAllByName returned null for host " + hostName,5,"PlatJava");
            throw new UnknownHostException("Null array for host " + hostName);
        }
        if (addresses.length == 0) {
            throw new UnknownHostException("Empty array for host " + hostName);
        }
        // only IPv4 addresses are kept
        int sizeDiff = 0;
        // First pass counts addresses longer than 4 bytes (IPv6 uses 16) so the result can be
        // sized exactly; three results with one IPv6 give sizeDiff 1 and an array of 2.
        for (int i = 0; i < addresses.length; i++) {
            if ((addresses[i].getAddress()).length > 4) {
                sizeDiff++;
            }
        }
        IpAddress[] ipv4 = new IpAddress[(addresses.length - sizeDiff)];
        int j = 0;
        // Second pass copies IPv4 addresses in their original order, with j as the next free slot;
        // it ends equal to ipv4.length.
        for (int i = 0; i < addresses.length; i++) {
            if ((addresses[i].getAddress()).length <= 4) {
                ipv4[j] = new IpAddress(addresses[i]);
                j++;
            }
        }
        // A host that resolves only to IPv6 addresses fails here instead of returning an empty
        // array.
        if (ipv4.length == 0) {
            throw new UnknownHostException("Empty array for host " + hostName);
        }

        return ipv4;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    @Override
    public long getElapsedTime() {
        return -1;
    }

    @Override
    public NodeInfo createNodeInfo(XmlNodeView xmlNode) {
        return null;
    }

    @Override
    public PlatformNode createNodeViewWithDepth(XmlNodeView xmlNode,int maxDepth) {
        return null;
    }

    @Override
    public String getPlatformId() {
        return RuntimeInfo.getPlatformId();
    }

    @Override
    public final int getMaxRetries() {
        return -1;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public long getUptime() {
        return RuntimeInfo.getUptime();
    }

    public JavaDnsPlatform(String name) {
        this.name = name;
        this.cache = new DnsCache();
    }

    @Override
    public Diagnostics getDiagnostics() {
        return null;
    }

    @Override
    public void setLogging(boolean startLogging) {
    }

    @Override
    public long getTimeout() {
        return -1;
    }

    /**
     * Returns the same DnsCache on every call; resolveHost above goes straight to InetAddress
     * instead.
     */
    @Override
    public DnsResolver getDnsCache() {
        return this.cache;
    }
}
