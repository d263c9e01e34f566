/*
 * Handles the result of a DNS lookup of ipv4only.arpa for an Ipv6PrefixDetector and decides its
 * NAT64 prefix. Unless the detector is already finished, every path sets a prefix on it before
 * ending it. A failed lookup, or IPv6 answers with no IPv4 answer, fail the detector with prefix
 * NONE. No answers, or no IPv6 answers, finish it successfully with NONE. A mix of both families
 * goes to findMatch, whose result becomes the prefix.
 */
package prirono;

public class IPv6PrefixResolver implements Runnable {

    final Ipv6PrefixDetector owner;

    IPv6PrefixResolver(Ipv6PrefixDetector owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A detector that has already finished is left untouched, so a late callback changes
        // neither its prefix nor its state.
        if (owner.isFinished()) {
            return;
        }
        if (!Ipv6PrefixDetector.getProbe(owner).succeeded()) {
            Logger.log("DNS failed for ipv4only.arpa", 15, "IPv6Prefix");
            Ipv6PrefixDetector.setPrefix(owner, Ipv6Prefix.NONE);
            Ipv6PrefixDetector.failLookup(owner, Ipv6PrefixDetector.getProbe(owner), "ipv4onlyarpa");
            return;
        }
        IpAddress[] adrs = Ipv6PrefixDetector.getProbe(owner).getAllAddresses();
        // A null or empty answer is a normal outcome meaning no NAT64, so the detector succeeds
        // with no prefix.
        if (adrs == null || adrs.length == 0) {
            Logger.log("ipv4only.arpa name cannot be resolved. So, this machine is not behind NAT64/DNS64.", 15, "IPv6Prefix");
            Ipv6PrefixDetector.setPrefix(owner, Ipv6Prefix.NONE);
            Ipv6PrefixDetector.finishWithCode(owner, ComponentStates.SUCCESS);
            return;
        }
        // Addresses are split by family, and each list is sized for all answers because either one
        // may receive every address.
        final prirono.collect.util.CircularArrayList ipv4Adrs = new prirono.collect.util.CircularArrayList(adrs.length);
        final prirono.collect.util.CircularArrayList ipv6Adrs = new prirono.collect.util.CircularArrayList(adrs.length);
        for (int adrIdx = 0; adrIdx < adrs.length; adrIdx++) {
            final IpAddress adr = adrs[adrIdx];
            if (adr.isIpv4()) {
                ipv4Adrs.append(adr);
            } else {
                ipv6Adrs.append(adr);
            }
        }
        // Without any IPv6 answer there is nothing to derive a prefix from, so this also ends in
        // success with prefix NONE.
        if (ipv6Adrs.isEmpty()) {
            Logger.log("No ipv6 addresses in ipv4only.arpa:" + prirono.util.ArrayFormat.format(adrs), 15, "IPv6Prefix");
            Ipv6PrefixDetector.setPrefix(owner, Ipv6Prefix.NONE);
            Ipv6PrefixDetector.finishWithCode(owner, ComponentStates.SUCCESS);
            return;
        }
        // IPv6 answers with no IPv4 answer give nothing to compare against, so this ends in
        // failure rather than in success with no prefix.
        if (ipv4Adrs.isEmpty()) {
            Logger.log("No ipv4 addresses in ipv4only.arpa:" + prirono.util.ArrayFormat.format(adrs), 15, "IPv6Prefix");
            Ipv6PrefixDetector.setPrefix(owner, Ipv6Prefix.NONE);
            Ipv6PrefixDetector.failOf(owner, "No ipv4 addresses in ipv4only.arpa");
            return;
        }

        // now we have at least one ipv4 and one ipv6 address
        PrefixMatch prefix = Ipv6PrefixDetector.findMatch(ipv4Adrs, ipv6Adrs);
        if (prefix != null) {
            Ipv6PrefixDetector.setPrefix(owner, prefix);
            Ipv6PrefixDetector.finishWithResult(owner, Done.RESULT);
        } else {
            Logger.log("ipv4only.arpa name is resolved but no known prefix can be found!", 5, "IPv6Prefix");
            Ipv6PrefixDetector.setPrefix(owner, Ipv6Prefix.NONE);
            Ipv6PrefixDetector.failOf(owner, "IPv6 Network Prefix");
        }
    }
}
