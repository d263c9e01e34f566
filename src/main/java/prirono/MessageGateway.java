package prirono;

import java.io.IOException;
import java.nio.channels.DatagramChannel;

/** Opens datagram (UDP) channels. */
public interface MessageGateway {
    /** A non-blocking channel bound to the endpoint, or to any port for null. */
    DatagramChannel open(SocketEndpoint bind) throws IOException;
}
