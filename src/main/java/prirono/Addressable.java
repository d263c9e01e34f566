package prirono;

/** Something with an IP address and port. */
public interface Addressable {
    IpAddress getAddress();

    int getPort();
}
