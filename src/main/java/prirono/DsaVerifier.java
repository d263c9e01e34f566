/*
 * Holds DSA public parameters and a public key beside a delegate hash. It forwards update,
 * updateByte and reset to that hash and reports a length of twice the hash size, matching a
 * signature of r and s. Its copyStateFrom throws UnsupportedException, so no output can be taken
 * from it.
 */
package prirono;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import prirono.util.ByteSink;

public final class DsaVerifier extends HashSigner {

    private final HashSigner delegate;
    private final DSAParams params;
    private final BigInteger publicKey;

    public DsaVerifier(HashSigner delegate, DSAParams params, BigInteger publicKey) {
        this.delegate = delegate;
        this.params = params;
        this.publicKey = publicKey;
        // As in the signer, q's bit length must equal eight times the hash length.
        if (params.getQ().bitLength() != delegate.getLength() * 8) {
            Assertions.check(false, "prirono.crypto.java.DSAverifier.java(DSAverifier.java:23)");
        }
    }

    public DsaVerifier(DSAParams params, BigInteger publicKey) {
        this(ArrayMapBase.defaultHash(), params, publicKey);
    }

    @Override
    public int getLength() {
        return delegate.getLength() * 2;
    }

    @Override
    public void reset() {
        delegate.reset();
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
    public void copyStateFrom(ByteSink buffer) {
        throw new UnsupportedException();
    }

}
