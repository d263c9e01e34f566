package prirono;

/**
 * The IPv6 address that embeds a known IPv4 address, and the byte positions (pattern) where the
 * IPv4 bytes sit: the bytes before them are the network's NAT64 prefix.
 */
public final class PrefixMatch extends Ipv6Prefix {
    public final IpAddress address;
    public final int[] pattern;

    public PrefixMatch(IpAddress address, int[] pattern) {
        this.address = address;
        this.pattern = pattern;
    }

    @Override
    public String toString() {
        return "IPv6 prefix of " + address + " at " + java.util.Arrays.toString(pattern);
    }
}
