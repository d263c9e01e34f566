/*
 * Turns a mix of names, URLs, host references, endpoints and addresses into IP addresses. The
 * constructor stores anything already numeric in the resolved map and queues the remaining host
 * names; if nothing is queued, it completes at once. Otherwise begin starts a DnsResolveOperation
 * child, named after the first queued name, and DnsLookupDone handles its end. The outcome is
 * success when at least one entry has been resolved, and LOOKUP_FAILED otherwise.
 */
package prirono;

import prirono.collect.util.CircularArrayList;
import prirono.collect.util.Collection;
import prirono.collect.util.HashMap;
import prirono.collect.util.HashSet;
import prirono.collect.util.IIterator;
import prirono.collect.util.IMapIterator;
import prirono.collect.util.LinkedNodeList;
import prirono.collect.util.SingletonSet;
import prirono.util.PrironoException;

/**
 * 
 * Resolves host names and addresses to IP addresses.
 */
public final class DnsLookup extends AsyncOperation {
    /**
     * Keys are the original SocketEndpoint or IpAddress objects, or name strings; values are
     * address arrays.
     */
    private final HashMap resolved = new HashMap(5);
    private final HashMap aliases = new HashMap(5);
    public static final PrioritizedTask LOOKUP_FAILED = Failures.create(40017);

    private final LinkedNodeList unresolvedNames;

    public IpAddress[] getAllAddresses() {
        // The set merges addresses shared by several entries, so each appears once in the result.
        final HashSet addresses = new HashSet();
        final IMapIterator it = resolved.mapIterator();
        while (it.advance()) {
            final IpAddress[] empty = (IpAddress[]) it.value();
            for (int i = 0; i < empty.length; ++i)
                addresses.add(empty[i]);
        }

        final IpAddress[] result = new IpAddress[addresses.size()];
        addresses.keys(result);
        return result;
    }

    public DnsLookup(final SyncTSComponent component, final Object[] objects) {
        this(component, new CircularArrayList(objects, true));
    }

    public DnsLookup(final SyncTSComponent scheduler, final String name) {
        this(scheduler, new SingletonSet(name));
    }

    public DnsLookup(final SyncTSComponent scheduler, final Collection stuff) {
        super(scheduler);
        // Empty input completes in the constructor with LOOKUP_FAILED, since nothing is resolved.
        if (stuff.isEmpty()) {
            unresolvedNames = null;
            reportResult();
        } else {
            unresolvedNames = new LinkedNodeList();

            for (final IIterator it = stuff.iterator(); it.hasNext();) {
                final Object currentName = it.next();

                if (currentName == null) {
                    Log.log("Asked to lookup null address", 5, "DNSlookup");
                    continue;
                }

                String name  = null;

                if (currentName instanceof UrlLocator)
                    name = ((UrlLocator) currentName).getHost();
                else if (currentName instanceof HostReference)
                    name = ((HostReference) currentName).getHost();
                else if (currentName instanceof SocketEndpoint) {
                    // Endpoints and addresses need no lookup and are stored under themselves.
                    resolved
                            .put(currentName, new IpAddress[] { ((SocketEndpoint) currentName).getAddress() });
                    continue;
                } else if (currentName instanceof IpAddress) {
                    resolved.put(currentName, new IpAddress[] { (IpAddress) currentName });
                    continue;
                } else if (!(currentName instanceof String)) {
                    Log.log("Unsupported type " + currentName.getClass().getCanonicalName(), 5,
                        "DNSlookup");
                    continue;
                } else name = (String) currentName;

                // A numeric string that fails to parse is not dropped; it falls through to the
                // queue of names to resolve.
                if (EndpointBase.isNumericAddress(name)) try {
                    resolved.put(name, new IpAddress[] { new IpAddress(name) });
                    continue;
                } catch (final PrironoException ex) { /* ignore */}

                unresolvedNames.add(name);
            }

            // For example, a single numeric string resolves above, leaves the queue empty, and the
            // lookup succeeds before begin runs.
            if (unresolvedNames.isEmpty()) reportResult();
        }
    }

    public IpAddress lookup(final String iAsked4) {
        final IpAddress[] endpoint = (IpAddress[]) resolved.get(iAsked4);
        // Returns only the first address stored for the key, or null when the key was never
        // resolved.
        return endpoint == null ? null : endpoint[0];
    }

    @Override
    protected void begin() {
        // The else belongs to the inner if, so a cancelled lookup neither reports nor starts a
        // child.
        if (!isCancelled()) if (unresolvedNames == null || unresolvedNames.isEmpty()) reportResult();
        else {
            final BlockingOperation hostLoader = new DnsResolveOperation(this, component, "DNSlookup-"
                    + unresolvedNames.getFirstKey());
            addChild(hostLoader);
            hostLoader.onDone(new DnsLookupDone(this));
            hostLoader.start();
        }
    }

    private void reportResult() {
        if (resolved.isEmpty()) complete(LOOKUP_FAILED);
        else complete(SuccessOutcome.INSTANCE);
    }

    static void reportResult(final DnsLookup lookup) {
        lookup.reportResult();
    }

    static LinkedNodeList getUnresolvedNames(final DnsLookup lookup) {
        return lookup.unresolvedNames;
    }

    static HashMap getResolved(final DnsLookup lookup) {
        return lookup.resolved;
    }

    static HashMap getAliases(final DnsLookup lookup) {
        return lookup.aliases;
    }
}
