/*
 * Builds Runnables that close a ServerSocketHandle when run, for lists of cleanup steps.
 */
package prirono.util;

import prirono.ServerSocketHandle;

/** Runnables that close things. */
public final class Closers {
    private Closers() {
    }

    public static Runnable of(final ServerSocketHandle server) {
        return new Runnable() {
            @Override
            public void run() {
                server.close(null);
            }

            @Override
            public String toString() {
                // Gives the runnable a readable label for logs instead of an anonymous class name.
                return "close " + server;
            }
        };
    }
}
