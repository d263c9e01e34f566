package prirono;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import prirono.util.OctoBuffer;
import prirono.util.PrironoException;

/**
 * An IPv4 (4 bytes) or IPv6 (16 bytes) address. Immutable.
 */
public final class IpAddress {
    public static final IpAddress ZERO = new IpAddress(0);
    public static final IpAddress NONE_IPV4 = new IpAddress(0);
    public static final IpAddress NONE_IPV6 = new IpAddress(new byte[16]);

    private final byte[] bytes;

    /** An IPv4 address from its 32-bit value, highest byte first. */
    public IpAddress(int ipv4) {
        bytes = new byte[] { (byte) (ipv4 >>> 24), (byte) (ipv4 >>> 16), (byte) (ipv4 >>> 8), (byte) ipv4 };
    }

    /** An address from its 4 or 16 bytes, which are copied. */
    public IpAddress(byte[] address) {
        if (address.length != 4 && address.length != 16)
            throw new IllegalArgumentException("An IP address has 4 or 16 bytes, not " + address.length);
        bytes = address.clone();
    }

    public IpAddress(InetAddress address) {
        this(address.getAddress());
    }

    /** Parses a literal address: dotted IPv4, or IPv6 with or without brackets. Names are refused. */
    public IpAddress(String text) throws PrironoException {
        this(parse(text));
    }

    private static byte[] parse(String text) throws PrironoException {
        if (text == null) throw new PrironoException("No IP address given");
        String s = text.trim();
        if (s.startsWith("[") && s.endsWith("]")) s = s.substring(1, s.length() - 1);
        if (s.indexOf(':') >= 0) {
            for (int i = 0; i < s.length(); i++) {
                final char c = s.charAt(i);
                if (Character.digit(c, 16) < 0 && c != ':' && c != '.')
                    throw new PrironoException("Not an IP address: " + text);
            }
            try {
                final byte[] b = InetAddress.getByName(s).getAddress();
                return b;
            } catch (UnknownHostException e) {
                throw new PrironoException("Not an IP address: " + text);
            }
        }
        final String[] parts = s.split("\\.", -1);
        if (parts.length != 4) throw new PrironoException("Not an IP address: " + text);
        final byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            final String p = parts[i];
            if (p.length() == 0 || p.length() > 3) throw new PrironoException("Not an IP address: " + text);
            int v = 0;
            for (int j = 0; j < p.length(); j++) {
                final int d = p.charAt(j) - '0';
                if (d < 0 || d > 9) throw new PrironoException("Not an IP address: " + text);
                v = v * 10 + d;
            }
            if (v > 255) throw new PrironoException("Not an IP address: " + text);
            b[i] = (byte) v;
        }
        return b;
    }

    public boolean isIpv4() {
        return bytes.length == 4;
    }

    public boolean isIpv6() {
        return bytes.length == 16;
    }

    /** True for the same family and bytes. */
    public boolean sameAs(IpAddress other) {
        return other != null && Arrays.equals(bytes, other.bytes);
    }

    /**
     * True if this IPv6 address carries the IPv4 address at the given byte positions, as a NAT64
     * prefix embeds it (RFC 6052).
     */
    public boolean matchesPrefix(IpAddress ipv4, int[] positions) {
        if (!isIpv6() || !ipv4.isIpv4()) return false;
        for (int i = 0; i < 4; i++) {
            if (bytes[positions[i]] != ipv4.bytes[i]) return false;
        }
        return true;
    }

    /**
     * Writes the length (4 or 16) and then the address bytes, each XORed with index; returns the
     * number of bytes written.
     */
    public int writeTo(OctoBuffer b, int index) {
        b.writeByte(bytes.length);
        for (int i = 0; i < bytes.length; i++) b.writeByte(bytes[i] ^ index);
        return bytes.length + 1;
    }

    /** A copy of the address bytes. */
    public byte[] getBytes() {
        return bytes.clone();
    }

    public InetAddress toInetAddress() {
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IpAddress && sameAs((IpAddress) other);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    /** The address as text: dotted for IPv4, the standard form for IPv6. */
    public String format() {
        if (isIpv4()) return (bytes[0] & 0xff) + "." + (bytes[1] & 0xff) + "." + (bytes[2] & 0xff) + "." + (bytes[3] & 0xff);
        return toInetAddress().getHostAddress();
    }

    @Override
    public String toString() {
        return format();
    }
}
