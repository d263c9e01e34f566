package prirono;

import java.security.SecureRandom;
import java.util.Random;

/** The crypto defaults: the default hash (SHA-1) and the shared secure random. */
public final class ArrayMapBase {
    private static final ArrayMapBase INSTANCE = new ArrayMapBase();
    private final Random random = new SecureRandom();

    private ArrayMapBase() {
    }

    public static ArrayMapBase getInstance() {
        return INSTANCE;
    }

    public static HashSigner defaultHash() {
        return new DigestHasher();
    }

    public Random getRandom() {
        return random;
    }
}
