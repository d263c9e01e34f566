/*
 * Holds eight BigInteger values named p, g, q, y, x, hy, ginv and qinv, assigned only in the
 * constructor and read through getters.
 */
package prirono;

import java.math.BigInteger;

public final class DhParameters {

    private BigInteger p,g,q,y,x,hy,ginv,qinv;

    /**
     * Stores each argument as given, with no checks, so null values are accepted and returned
     * unchanged by the getters.
     */
    public DhParameters (BigInteger p, BigInteger g, BigInteger q, BigInteger y, BigInteger x, BigInteger hy, BigInteger ginv, BigInteger qinv) {
        this.p = p;
        this.g = g;
        this.q = q;
        this.y = y;
        this.x = x;
        this.hy = hy;
        this.ginv = ginv;
        this.qinv = qinv;
    }

    public BigInteger getGinv() {
        return ginv;
    }
    public BigInteger getHy() {
        return hy;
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
    public BigInteger getQinv(){
        return qinv;
    }
    public BigInteger getP(){
        return p;
    }
}
