package prirono.util;

import prirono.collect.util.Collection;
import prirono.collect.util.IIterator;

/**
 * Runnable helpers.
 */
public final class Runnables {
    private Runnables() {
    }

    /** Runs every Runnable of the collection in iteration order. */
    public static void runAll(Collection runnables) {
        final IIterator i = runnables.iterator();
        while (i.hasNext()) {
            ((Runnable) i.next()).run();
        }
    }
}
