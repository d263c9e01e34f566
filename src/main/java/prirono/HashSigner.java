package prirono;

import prirono.util.ByteArrays;
import prirono.util.ByteSink;
import prirono.util.ByteWritable;
import prirono.util.OctoBuffer;

/**
 * Hasher or signer that is fed bytes and
 * can be reused.
 * 
 *
 */
public abstract class HashSigner implements ByteSink {
    @Override
    public final int accept(final ByteWritable readTarget) {
        // Every write path ends in writeRange. writeByte keeps only the low 8 bits through the
        // cast.
        return readTarget.writeTo(this);
    }

    @Override
    public int writeAll(final byte[] data) {
        return writeRange(data, 0, data.length);
    }

    @Override
    public int writeRange(byte[] data, int index, int len) {
        return update(data, index, len);
    }

    public abstract int update(byte[] data, int index, int len);

    public int updateByte(final int data) {
        return writeByte(data);
    }

    @Override
    public int writeByte(final int data) {
        return writeRange(new byte[] { (byte) data }, 0, 1);
    }

    /**
     * @return The length of the digest in bytes
     */
    public abstract int getLength();

    /**
     * Starts the signing process over
     */
    public abstract void reset();

    /**
     * Writes the current state to {@code b}.
     */
    public abstract void copyStateFrom(ByteSink b);

    /**
     * Returns the digest of the current state.
     */
    public final byte[] digest() {
        final int s = getLength();
        final byte[] out;

        // A zero-length digest returns the shared empty array and resets. The other branch does
        // not reset.
        if (s == 0) {
            out = ByteArrays.EMPTY;
            reset();
        } else {
            out = new byte[s];
            // copyStateFrom must write exactly s bytes into out itself. Any other size, or a
            // buffer that ends up on another array, fails the check.
            final OctoBuffer b = new OctoBuffer(out, 0, 0);
            copyStateFrom(b);
            if (b.size() != s || b.backingArray() != out) {
                Assertions.verify(false, "prirono.crypto.ReusableHasherSigner.java(ReusableHasherSigner.java:89)");
            }
        }

        return out;
    }
}
