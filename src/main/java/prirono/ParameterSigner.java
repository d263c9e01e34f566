package prirono;

import java.math.BigInteger;

/**
 * Hashes through a delegate (SHA-1 by default) and signs the digest with the secret exponent x of
 * the parameters: the state is digest^x mod p, as many bytes as p has.
 */
public class ParameterSigner extends ModularHashSigner {
    private final BigInteger x;

    public ParameterSigner(DhParameters params) {
        this(new DigestHasher(), params);
    }

    protected ParameterSigner(HashSigner delegate, DhParameters params) {
        super(delegate, params.getP());
        this.x = params.getX();
    }

    @Override
    BigInteger state(BigInteger m, BigInteger p) {
        return m.modPow(x, p);
    }
}
