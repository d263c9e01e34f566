package prirono;

import java.math.BigInteger;
import prirono.util.ByteSink;

/**
 * Hashes through a delegate (SHA-1 by default) and signs the digest with the secret exponent x of
 * the parameters: the state is digest^x mod p, as many bytes as p has.
 */
public class ParameterSigner extends HashSigner {
    private final HashSigner delegate;
    private final DhParameters params;

    public ParameterSigner(DhParameters params) {
        this(new DigestHasher(), params);
    }

    protected ParameterSigner(HashSigner delegate, DhParameters params) {
        this.delegate = delegate;
        this.params = params;
    }

    @Override
    public int update(byte[] data, int index, int len) {
        return delegate.update(data, index, len);
    }

    @Override
    public int getLength() {
        return (params.getP().bitLength() + 7) / 8;
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void copyStateFrom(ByteSink b) {
        BigInteger m = new BigInteger(1, delegate.digest());
        SignerFactory.writePadded(b, getLength(), m.modPow(params.getX(), params.getP()));
    }
}
