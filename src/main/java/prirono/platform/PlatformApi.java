/*
 * Contract the library needs from a platform: it joins five capability interfaces and adds host
 * resolution, clock and uptime, node views, DNS cache access, sleeping, retry and timeout limits,
 * diagnostics and logging control. JavaDnsPlatform is one implementation.
 */
package prirono.platform;

import java.net.UnknownHostException;

import prirono.Diagnostics;
import prirono.IpAddress;
import prirono.Marker;
import prirono.NodeInfo;
import prirono.NodeView;
import prirono.PlatformCore;
import prirono.PlatformInfoProvider;
import prirono.PlatformNode;
import prirono.ThreadProvider;
import prirono.util.xml.XmlNodeView;

public interface PlatformApi extends
	PlatformCore, ThreadProvider, PlatformListener, PlatformInfoProvider, Marker {
    boolean isAvailable();

    PlatformNode createNodeViewWithDepth(XmlNodeView xmlNodeView,int i);

    /**
     * Redeclared here with an explicit UnknownHostException in its signature.
     */
    @Override
    IpAddress[] resolveHost(String str) throws UnknownHostException;

    NodeInfo createNodeInfo(XmlNodeView xmlNodeView);

    long getElapsedTime();

    long getCurrentTime();

    int getMaxRetries();

    long getUptime();

    String getPlatformId();

    void logState();

    NodeView createNodeView(XmlNodeView xmlNodeView);

    DnsResolver getDnsCache();

    void sleep(int i);

    long getTimeout();

    Diagnostics getDiagnostics();

    void setLogging(boolean i);

    String getName();
}
