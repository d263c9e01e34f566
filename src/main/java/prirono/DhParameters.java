package prirono;

import java.math.BigInteger;

/**
 * Holds the values exactly as given, with no checks, so nulls are accepted. BigInteger is
 * immutable, so the getters hand out the stored values.
 */
public final class DhParameters {

    private BigInteger p,g,q,y,x,j,k,l;

    public DhParameters (BigInteger p, BigInteger g, BigInteger q, BigInteger y, BigInteger x, BigInteger j, BigInteger k, BigInteger l) {
        this.p = p;
        this.g = g;
        this.q = q;
        this.y = y;
        this.x = x;
        this.j = j;
        this.k = k;
        this.l = l;
    }

    public BigInteger getK() {
        return k;
    }
    public BigInteger getJ() {
        return j;
    }
    public BigInteger getX() {
        return x;
    }
    public BigInteger getY() {
        return y;
    }
    public BigInteger getG() {
        return g;
    }
    public BigInteger getL(){
        return l;
    }
    public BigInteger getP(){
        return p;
    }
}
