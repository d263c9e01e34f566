/*
 * Holds an IP address and a port that do not change after construction. Equality and matches
 * compare both, using the address's sameAs, and the text form is built once and cached.
 */
package prirono;

import java.net.InetAddress;
import prirono.util.OctoBuffer;

public final class SocketEndpoint extends EndpointBase implements Addressable {
    private final IpAddress address;
    private final int port;

    public SocketEndpoint(final int ip, final int prt) {
        this(new IpAddress(ip), prt);
    }

    public SocketEndpoint(final byte[] ipv6addr, final int prt) {
        this(new IpAddress(ipv6addr), prt);
    }

    public static final SocketEndpoint ZERO_ENDPOINT = new SocketEndpoint(IpAddress.ZERO, 0);

    public SocketEndpoint(final InetAddress inetAddress, final int oPort) {
        this(new IpAddress(inetAddress), oPort);
    }

    public SocketEndpoint(final IpAddress addr, final int prt) {
        // A null address is reported through Assertions.require before anything is stored.
        if (addr == null)
            Assertions.require(false, "prirono.net.OctoIPP.java(OctoIPP.java:30)");

        address = addr;
        port = prt;
    }

    public boolean matches(final SocketEndpoint candidate) {
        // Unlike equals, this takes a SocketEndpoint directly and returns false for null.
        return candidate != null && port == candidate.port && address.sameAs(candidate.address);
    }

    public int writeTo(final OctoBuffer b, final int index) {
        final int moved = address.writeTo(b, index);
        b.writeByte(index ^ port >> 8);
        b.writeByte(index ^ port);
        return moved + 2;
    }

    public InetAddress getInetAddress() {
        return address.toInetAddress();
    }

    public String getHost() {
        return address.toString();
    }

    public IpAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(final Object other) {
        boolean result = false;

        if (other != null && other instanceof SocketEndpoint) {
            final SocketEndpoint ipported = (SocketEndpoint) other;
            result = port == ipported.port && address.sameAs(ipported.address);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Equal endpoints have the same port and sameAs addresses, so this sum agrees with equals
        // provided sameAs agrees with the address hash.
        return port + address.hashCode();
    }

    /**
     * Cached result of toString()
     */
    private String cachedString;

    @Override
    public String toString() {
        // Built on the first call only; port 80, for example, gives the formatted address followed
        // by :80.
        if (cachedString == null) cachedString = new StringBuilder("")
                .append(address.format())
                .append(":")
                .append(port)
                .toString();

        return cachedString;
    }
}
