/*
 * Wraps one Random so that callers on several threads draw numbers and bytes under a lock on that
 * same Random object.
 */
package prirono;

import java.util.Random;

/** The random numbers of one socket system. */
public final class RandomSource {
    private final Random random;

    public RandomSource(Random random) {
        this.random = random;
    }

    public Random getRandom() {
        return random;
    }

    public int nextInt(int bound) {
        // Callers using getRandom directly are serialised with these only if they lock it too.
        synchronized (random) {
            return random.nextInt(bound);
        }
    }

    public void nextBytes(byte[] into) {
        synchronized (random) {
            random.nextBytes(into);
        }
    }
}
