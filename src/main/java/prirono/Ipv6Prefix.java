package prirono;

/** A NAT64 prefix found for this network, or NONE. */
public class Ipv6Prefix {
    public static final Ipv6Prefix NONE = new Ipv6Prefix();

    protected Ipv6Prefix() {
    }

    @Override
    public String toString() {
        return "no IPv6 prefix";
    }
}
