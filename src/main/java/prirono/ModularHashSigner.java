package prirono;

import java.math.BigInteger;
import prirono.util.ByteSink;

/**
 * Hashes through a delegate; its state is a number mod p made from the digest (see state), written
 * as many bytes as p has.
 */
abstract class ModularHashSigner extends HashSigner {
    private final HashSigner delegate;
    private final BigInteger p;

    ModularHashSigner(HashSigner delegate, BigInteger p) {
        this.delegate = delegate;
        this.p = p;
    }

    /** The state for the digest m, mod p. */
    abstract BigInteger state(BigInteger m, BigInteger p);

    @Override
    public int update(byte[] data, int index, int len) {
        return delegate.update(data, index, len);
    }

    @Override
    public int getLength() {
        return (p.bitLength() + 7) / 8;
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void copyStateFrom(ByteSink b) {
        SignerFactory.writePadded(b, getLength(), state(new BigInteger(1, delegate.digest()), p));
    }
}
