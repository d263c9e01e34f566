/*
 * Keeps a long running total of counted bytes; every method synchronizes on the counter, so
 * threads can share it.
 */
package prirono;

/** Counts bytes moved (see OperationTunnel.counters). */
public final class ByteCounter {
    private long total;

    public synchronized void count(int bytes) {
        total += bytes;
    }

    public synchronized long getTotal() {
        return total;
    }

    public synchronized void reset() {
        total = 0;
    }
}
