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

    /** The IPv6 address for an IPv4 address under this prefix. */
    public IpAddress synthesize(IpAddress ipv4) {
        byte[] v6 = address.getBytes().clone();
        byte[] v4 = ipv4.getBytes();
        for (int i = 0; i < pattern.length && i < v4.length; i++)
            v6[pattern[i]] = v4[i];
        return new IpAddress(v6);
    }

    @Override
    public String toString() {
        return "IPv6 prefix of " + address + " at " + java.util.Arrays.toString(pattern);
    }
}
