/*
 * Produces DSA signatures over data hashed by a delegate HashSigner. update, updateByte and reset
 * feed or clear the delegate's hash. copyStateFrom then reads the digest as m and derives a
 * per-signature k from the private key, random bytes and the digest. It computes r and s from k
 * and writes both values to the given sink at the hash length.
 */
package prirono;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.util.Random;
import prirono.util.ByteSink;
import prirono.util.DataBuffer;

public final class DsaSigner extends HashSigner {

    private final HashSigner delegate;
    private final DSAParams params;
    private final BigInteger privateKey;

    public DsaSigner(HashSigner delegate, DSAParams params, BigInteger privateKey) {
        this.delegate = delegate;
        this.params = params;
        this.privateKey = privateKey;
        // The group order q must have exactly as many bits as the hash output; a 20-byte hash
        // requires a 160-bit q.
        if (params.getQ().bitLength() != delegate.getLength() * 8) {
            Assertions.check(false, "prirono.crypto.java.DSAsigner.java(DSAsigner.java:25)");
        }
    }

    public DsaSigner(DSAParams params, BigInteger privateKey) {
        this(ArrayMapBase.defaultHash(), params, privateKey);
    }

    @Override
    public int update(byte[] bytes, int off, int len) {
        return delegate.update(bytes, off, len);
    }

    @Override
    public int updateByte(int value) {
        return delegate.updateByte(value);
    }

    @Override
    public int getLength() {
        // A signature holds r and s at the hash length each, so a 32-byte hash gives 64 bytes.
        return delegate.getLength() * 2;
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void copyStateFrom(ByteSink buffer) {
        final BigInteger p = params.getP();
        final BigInteger q = params.getQ();
        final BigInteger g = params.getG();
        final BigInteger q1 = q.subtract(BigInteger.ONE);

        byte[] digest = delegate.digest();
        // Signum 1 reads the digest as a non-negative integer, whatever its top bit.
        final BigInteger m = new BigInteger(1, digest);

        BigInteger r, s;
        while (true) {
            /// Generate k
            DataBuffer kBuffer = new DataBuffer(delegate.getLength() * 2, true);
            final Random rnd = ArrayMapBase.getInstance().getRandom();
            byte[] bytes = privateKey.toByteArray();
            delegate.accept(bytes);
            // nextBytes overwrites the key copy in place, so later accept calls hash random bytes
            // of the key's length, not the key itself.
            rnd.nextBytes(bytes);
            delegate.accept(bytes);
            delegate.accept(digest);
            delegate.copyStateFrom(kBuffer);
            delegate.accept(bytes);
            delegate.accept(digest);
            kBuffer.appendFrom(delegate);
            delegate.copyStateFrom(kBuffer);

            /// Compute signature
            BigInteger k = new BigInteger(1, kBuffer.detachArray()).mod(q1).add(BigInteger.ONE);
            final BigInteger invK = k.modInverse(q);
            r = g.modPow(k, p).mod(q);
            s = privateKey.multiply(r).add(m).multiply(invK).mod(q);
            // DSA requires r and s both non-zero; if either is zero, a fresh k is drawn and the
            // loop repeats.
            if (!r.equals(BigInteger.ZERO) && !s.equals(BigInteger.ZERO)) {
                break;
            }
        }

        /// pad and write the signature
        SignerFactory.writePadded(buffer, delegate.getLength(), r);
        SignerFactory.writePadded(buffer, delegate.getLength(), s);
    }
}
