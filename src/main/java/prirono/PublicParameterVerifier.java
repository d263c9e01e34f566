package prirono;

import java.math.BigInteger;

/**
 * Hashes through the delegate; its state is the public value g^digest mod p, written as many
 * bytes as p has, which a holder of the matching secret checks a signature against.
 */
public final class PublicParameterVerifier extends ModularHashSigner {
    private final BigInteger g;

    public PublicParameterVerifier(HashSigner delegate, PublicParameters params) {
        super(delegate, params.getP());
        this.g = params.getG();
    }

    @Override
    BigInteger state(BigInteger m, BigInteger p) {
        return g.modPow(m, p);
    }
}
