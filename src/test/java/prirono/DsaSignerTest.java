/*
 * Checks the signers that SignerFactory builds from a numeric code and a key buffer. One is a DSA
 * signer whose r||s output is verified by the JDK's own DSA against a public key derived from the
 * same private bytes. The others are a verifier that only hashes, a SHA-1 hasher, and null for an
 * unknown code.
 */
package prirono;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAPublicKeySpec;
import java.util.Arrays;
import java.util.Random;
import org.junit.Test;
import prirono.util.OctoBuffer;

public class DsaSignerTest {

    private static byte[] sign(HashSigner signer, String message) {
        // reset comes first so that data written for an earlier signature is not hashed into this
        // one.
        signer.reset();
        signer.writeAll(message.getBytes(StandardCharsets.UTF_8));
        return signer.digest();
    }

    /** Checks r||s (20 bytes each) over SHA-1 of the message with the JDK's own DSA. */
    private static boolean verifies(PublicKey key, String message, byte[] signature) throws Exception {
        Signature v = Signature.getInstance("SHA1withDSAinP1363Format");
        v.initVerify(key);
        v.update(message.getBytes(StandardCharsets.UTF_8));
        return v.verify(signature);
    }

    @Test
    public void factorySignerSignsSoThatOnlyTheSameMessageAndSignatureVerify() throws Exception {
        byte[] privateKey = new byte[64];
        // A fixed seed gives the same 64 key bytes on every run.
        new Random(7).nextBytes(privateKey);
        HashSigner signer = new SignerFactory().create((short) -31448, new OctoBuffer(privateKey));
        assertTrue(signer instanceof DsaSigner);
        assertEquals(40, signer.getLength());

        DSAParams group = DsaGroups.SMALL_GROUP;
        // The public value is y = g^x mod p, with the private bytes read as a positive big-endian
        // x.
        BigInteger y = group.getG().modPow(new BigInteger(1, privateKey), group.getP());
        PublicKey publicKey = KeyFactory.getInstance("DSA")
                .generatePublic(new DSAPublicKeySpec(y, group.getP(), group.getQ(), group.getG()));

        String message = "open pull stream 42";
        byte[] first = sign(signer, message);
        byte[] second = sign(signer, message);
        assertEquals(40, first.length);
        // A fresh k each time: two signatures of one message differ, and both verify.
        assertFalse(Arrays.equals(first, second));
        assertTrue(verifies(publicKey, message, first));
        assertTrue(verifies(publicKey, message, second));

        assertFalse(verifies(publicKey, "open pull stream 43", first));
        byte[] changed = first.clone();
        // Byte 25 lies in s, the second 20 bytes, so flipping its low bit must break verification.
        changed[25] ^= 0x01;
        assertFalse(verifies(publicKey, message, changed));
    }

    @Test
    public void factoryMakesVerifiersAndHashersByCodeAndNothingForUnknownCodes() throws Exception {
        SignerFactory factory = new SignerFactory();
        // A 20-byte key under this code yields a DsaVerifier with the same 40-byte length.
        HashSigner verifier = factory.create((short) -31467, new OctoBuffer(new byte[20]));
        assertTrue(verifier instanceof DsaVerifier);
        assertEquals(40, verifier.getLength());
        try {
            verifier.digest();
            fail("a verifier made a signature");
        } catch (UnsupportedException expected) {
            // DsaVerifier only hashes; it has no signature to give
        }
        HashSigner sha1 = factory.create((short) 276, new OctoBuffer(new byte[] { (byte) -46 }));
        sha1.writeAll("abc".getBytes(StandardCharsets.US_ASCII));
        // This is SHA-1 of "abc"; its first byte is nonzero, so BigInteger's hex form drops no
        // leading zero.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", new BigInteger(1, sha1.digest()).toString(16));
        // An unrecognised code gives null rather than an exception.
        assertNull(factory.create((short) 1, new OctoBuffer(new byte[0])));
    }
}
