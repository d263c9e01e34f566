/*
 * Converts between SocketEndpoint and java.net socket addresses, carrying over address and port.
 * fromSocketAddress casts its argument, so any address that is not an InetSocketAddress throws
 * ClassCastException.
 */
package prirono;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public final class SocketAddresses {

    public static SocketEndpoint fromSocketAddress(SocketAddress adr) {
        InetSocketAddress inetAdr = (InetSocketAddress) adr;
        return new SocketEndpoint(inetAdr.getAddress(), inetAdr.getPort());
    }

    public static SocketAddress toSocketAddress(SocketEndpoint adr) {
        return new InetSocketAddress(adr.getInetAddress(), adr.getPort());
    }
}
