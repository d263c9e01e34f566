package prirono;

import prirono.util.BufferException;
import prirono.util.ByteSource;
import prirono.util.PrironoException;

/** Makes hashers and signers from a type code and the parameter bytes that follow it. */
public abstract class CryptoProvider {

    protected abstract HashSigner createSigner(short alg, ByteSource params) throws PrironoException;

    /** The signer for the code, or null for an unknown code. */
    public final HashSigner create(short alg, ByteSource params) throws PrironoException {
        return createSigner(alg, params);
    }

    /** Takes one byte from params; it must be the marker. */
    protected static void checkMarker(ByteSource params, byte marker) throws PrironoException {
        byte[] b = params.take(1);
        if (b[0] != marker)
            throw new BufferException("Expected marker " + marker + " but got " + b[0]);
    }
}
