/*
 * Holds one IPv4 and one IPv6 local address, using NONE_IPV4 or NONE_IPV6 for a side that is
 * missing. The two-argument constructor logs an address of the wrong family and replaces it with
 * the NONE value. The one-argument constructor places its address on the side that matches its
 * family.
 */
package prirono;

public final class LocalIpPair {

    public final IpAddress ipv4;
    public final IpAddress ipv6;

    public LocalIpPair(IpAddress ipv4, IpAddress ipv6) {
        // A null argument is reported through Assertions.check; if that call returns, the checks
        // below treat the null like a wrong-family address and store the NONE value.
        if (ipv4 == null || ipv6 == null) {
            Assertions.check(false, "prirono.net.IPv4and6Pair.java(IPv4and6Pair.java:14)");
        }
        if (ipv4 != null && ipv4.isIpv4()) {
            this.ipv4 = ipv4;
        } else {
            Logger.log("Defining local ip pair with ipv4 of type ipv6: " + ipv4, 5, "localips");
            this.ipv4 = IpAddress.NONE_IPV4;
        }
        if (ipv6 != null && ipv6.isIpv6()) {
            this.ipv6 = ipv6;
        } else {
            Logger.log("Defining local ip pair with ipv6 of type ipv4: " + ipv6, 5, "localips");
            this.ipv6 = IpAddress.NONE_IPV6;
        }
    }
    
    public LocalIpPair(IpAddress adr) {
        if (adr == null) {
            Assertions.check(false, "prirono.net.IPv4and6Pair.java(IPv4and6Pair.java:53)");
        }
        // Reached only when the assertion above lets a null through; both sides then become NONE
        // values.
        if (adr == null) {
            Logger.log("Defining local ip pair with all nulls", 5, "localips");
            this.ipv4 = IpAddress.NONE_IPV4;
            this.ipv6 = IpAddress.NONE_IPV6;
        } else if (adr.isIpv4()) {
            this.ipv4 = adr;
            this.ipv6 = IpAddress.NONE_IPV6;
        } else {
            this.ipv4 = IpAddress.NONE_IPV4;
            this.ipv6 = adr;
        }
    }
}
