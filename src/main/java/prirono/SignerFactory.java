/*
 * Maps a short algorithm code to a new hasher, signer or verifier, reading any key material it
 * needs from the parameter source. Unknown codes return null rather than throwing. Key bytes are
 * read as unsigned big-endian integers, so a leading high bit never makes a value negative.
 */
package prirono;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import prirono.util.BufferException;
import prirono.util.ByteSink;
import prirono.util.ByteSource;
import prirono.util.PrironoException;

/**
 * 
 * Creates hashers and signers from their type codes.
 *
 */
public final class SignerFactory extends CryptoProvider {
    @Override
    protected HashSigner createSigner(short alg, ByteSource params) throws PrironoException {
        switch (alg) {
        // Each key case reads a fixed-length key: 20 bytes for either verifier, 64 for the
        // small-group signer and 128 for the large-group one.
        case -31467:
            return makeVerifier(params.take(20), DsaGroups.SMALL_GROUP);
        case -31448:
            return makeSigner(params.take(64), DsaGroups.SMALL_GROUP);
        case -30699:
            return makeVerifier(params.take(20), DsaGroups.LARGE_GROUP);
        case -30680:
            return makeSigner(params.take(128), DsaGroups.LARGE_GROUP);
        case -30142:
            return readCompoundSigner(params);
        case -30079:
            return readDsaParams(params);
        case -16080:
            return readKeyParams(params);
        // Plain digest codes pass one expected byte to checkMarker before building the hasher.
        case 276:
            checkMarker(params, (byte) -46);
            return new DigestHasher();
        case 288:
            checkMarker(params, (byte) -64);
            return new ExtendedDigestHasher();
        case 12294:
            checkMarker(params, (byte) 68);
            return new CompactDigestHasher();
        default:
            return null;
        }
    }

    private static HashSigner readKeyParams(final ByteSource b) throws BufferException {
        final DhParameters dh = readParams(b);
        return new ParameterSigner(dh);
    }

    private HashSigner readCompoundSigner(final ByteSource b) throws BufferException {
        final DhParameters dh = readParams(b);
        final DigestHasher hash = new DigestHasher();
        return new HashingParameterSigner(hash, dh);
    }

    private static HashSigner makeSigner(final byte[] priv, final DSAParams params) {
        return new DsaSigner(params, new BigInteger(1, priv));
    }

    private static HashSigner makeVerifier(final byte[] pub, final DSAParams params) {
        return new DsaVerifier(params, new BigInteger(1, pub));
    }

    /**
     * Consumes 260 bytes: a 256-byte p followed by a 4-byte g.
     */
    private static HashSigner readDsaParams(final ByteSource b) throws BufferException {
        final BigInteger p = new BigInteger(1, b.take(256));
        final BigInteger g = new BigInteger(1, b.take(4));
        final PublicParameters param = new PublicParameters(p, g);
        return new PublicParameterVerifier(new DigestHasher(), param);
    }

    /**
     * Consumes eight values in a fixed order, 1796 bytes in all: a 4-byte g and seven 256-byte
     * values; a short source surfaces as the declared BufferException.
     */
    private static DhParameters readParams(final ByteSource b) throws BufferException {
        final BigInteger p = new BigInteger(1, b.take(256));
        final BigInteger g = new BigInteger(1, b.take(4));
        final BigInteger q = new BigInteger(1, b.take(256));
        final BigInteger y = new BigInteger(1, b.take(256));
        final BigInteger x = new BigInteger(1, b.take(256));
        final BigInteger hy = new BigInteger(1, b.take(256));

        final BigInteger ginv = new BigInteger(1, b.take(256));

        final BigInteger qinv = new BigInteger(1, b.take(256));

        return new DhParameters(p, g, q, y, x, hy, ginv, qinv);
    }

    /**
     * Writes {@code x} as {@code n} bytes, padded
     * with leading zero bytes.
     */
    static void writePadded(final ByteSink b, int n, final BigInteger x) {
        // toByteArray is signed and may carry an extra leading zero, for example 255 gives 00 FF;
        // with n = 1 the range starts at index 1 and writes only FF, while n = 4 writes two zero
        // bytes, lowering n to 2, and then both array bytes, giving 00 00 00 FF.
        final byte[] result = x.toByteArray();
        while (n > result.length) {
            b.writeByte(0);
            n--;
        }

        b.writeRange(result, result.length - n, n);
    }
}
