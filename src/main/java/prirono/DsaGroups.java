package prirono;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;

/**
 * The standard DSA groups with a 160-bit q (matching the 20-byte default hash): 512-bit p for
 * the small group and 1024-bit p for the large one, taken from the JDK's DSA provider.
 */
public final class DsaGroups {
    public static final DSAParams SMALL_GROUP = providerGroup(512);
    public static final DSAParams LARGE_GROUP = providerGroup(1024);

    private DsaGroups() {
    }

    private static DSAParams providerGroup(int bits) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
            g.initialize(bits);
            return ((DSAPublicKey) g.generateKeyPair().getPublic()).getParams();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException("No DSA provider", ex);
        }
    }
}
