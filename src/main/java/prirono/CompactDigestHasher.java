/*
 * Digest hasher fixed to MD5, which yields 16-byte digests.
 */
package prirono;

/** MD5 (16 bytes). */
public final class CompactDigestHasher extends DigestHasher {
    public CompactDigestHasher() {
        super("MD5");
    }
}
