/*
 * Selects SHA-256 for the DigestHasher base by its algorithm name.
 */
package prirono;

/** SHA-256 (32 bytes). */
public final class ExtendedDigestHasher extends DigestHasher {
    public ExtendedDigestHasher() {
        super("SHA-256");
    }
}
