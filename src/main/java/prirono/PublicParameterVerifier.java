package prirono;

import java.math.BigInteger;
import prirono.util.ByteSink;

/**
 * Hashes through the delegate; its state is the public value g^digest mod p, written as many
 * bytes as p has, which a holder of the matching secret checks a signature against.
 */
public final class PublicParameterVerifier extends HashSigner {
    private final HashSigner delegate;
    private final PublicParameters params;

    public PublicParameterVerifier(HashSigner delegate, PublicParameters params) {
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
        SignerFactory.writePadded(b, getLength(), params.getG().modPow(m, params.getP()));
    }
}
