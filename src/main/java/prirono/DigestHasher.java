package prirono;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import prirono.util.ByteSink;

/** A reusable hasher over a java.security MessageDigest; this one is SHA-1 (20 bytes). */
public class DigestHasher extends HashSigner {
    private final MessageDigest digest;

    public DigestHasher() {
        this("SHA-1");
    }

    protected DigestHasher(String algorithm) {
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(algorithm + " is not available", ex);
        }
    }

    @Override
    public int update(byte[] data, int index, int len) {
        digest.update(data, index, len);
        return len;
    }

    @Override
    public int getLength() {
        return digest.getDigestLength();
    }

    @Override
    public void reset() {
        digest.reset();
    }

    /** Writes the digest of what was fed and starts over. */
    @Override
    public void copyStateFrom(ByteSink b) {
        byte[] d = digest.digest();
        b.writeRange(d, 0, d.length);
    }
}
