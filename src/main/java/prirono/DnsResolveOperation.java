/*
 * Each name is resolved on its own. A name that throws UnknownHostException is logged and skipped,
 * and the run reports LOOKUP_FAILED only if every name failed. Answers collect in a LinkedHashMap
 * guarded by its own lock. onComplete moves them into the lookup and removes each resolved name
 * from the unresolved set, so failed names stay unresolved.
 */
package prirono;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resolves the unresolved names of a DnsLookup on a worker thread (InetAddress.getAllByName) and
 * adds the answers to the lookup's resolved map on the component's thread.
 */
final class DnsResolveOperation extends BlockingOperation {
    private final DnsLookup lookup;
    private final Object[] names;
    private final Map<String, IpAddress[]> answers = new LinkedHashMap<String, IpAddress[]>();

    DnsResolveOperation(DnsLookup lookup, SyncTSComponent component, String label) {
        super(component, label);
        this.lookup = lookup;
        // The names are fixed at construction, from the lookup's unresolved set as it is then.
        this.names = DnsLookup.getUnresolvedNames(lookup).keys();
    }

    @Override
    protected PrioritizedTask execute() {
        int failed = 0;
        for (int i = 0; i < names.length; i++) {
            String name = (String) names[i];
            try {
                InetAddress[] all = InetAddress.getAllByName(name);
                IpAddress[] adrs = new IpAddress[all.length];
                for (int j = 0; j < all.length; j++)
                    adrs[j] = new IpAddress(all[j]);
                synchronized (answers) {
                    answers.put(name, adrs);
                }
            } catch (UnknownHostException ex) {
                Logger.log("Cannot resolve " + name + ": " + ex.getMessage(), 15, "DNSlookup");
                failed++;
            }
        }
        // Example: 3 names with 1 failure give Done.RESULT. With zero names, failed equals
        // names.length (0), so the result is LOOKUP_FAILED.
        return failed == names.length ? DnsLookup.LOOKUP_FAILED : (PrioritizedTask) Done.RESULT;
    }

    @Override
    protected void onComplete() {
        // Uses the same lock as execute, which fills the map. The map is cleared after copying.
        synchronized (answers) {
            for (Map.Entry<String, IpAddress[]> e : answers.entrySet()) {
                DnsLookup.getResolved(lookup).put(e.getKey(), e.getValue());
                DnsLookup.getUnresolvedNames(lookup).removeObject(e.getKey());
            }
            answers.clear();
        }
    }
}
