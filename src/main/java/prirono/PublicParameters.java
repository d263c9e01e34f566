package prirono;

import java.math.BigInteger;

/** A public modulus p and generator g. */
public final class PublicParameters {
    private final BigInteger p, g;

    public PublicParameters(BigInteger p, BigInteger g) {
        this.p = p;
        this.g = g;
    }

    public BigInteger getP() {
        return p;
    }

    public BigInteger getG() {
        return g;
    }
}
