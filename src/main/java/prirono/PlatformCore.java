package prirono;

import java.net.UnknownHostException;

/**
 * The platform services the socket layer needs.
 */
public interface PlatformCore {
    /** The addresses of a host name. */
    IpAddress[] resolveHost(String hostName) throws UnknownHostException;
}
