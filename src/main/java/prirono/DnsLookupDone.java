package prirono;

/** Completes a DnsLookup once its resolve operation has ended. */
final class DnsLookupDone implements Runnable {
    private final DnsLookup lookup;

    DnsLookupDone(DnsLookup lookup) {
        this.lookup = lookup;
    }

    @Override
    public void run() {
        if (!lookup.isShutdown())
            DnsLookup.reportResult(lookup);
    }
}
