package prirono;

/** A ParameterSigner with the hash chosen by the caller. */
public final class HashingParameterSigner extends ParameterSigner {
    public HashingParameterSigner(HashSigner hash, DhParameters params) {
        super(hash, params);
    }
}
