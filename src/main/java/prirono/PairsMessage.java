package prirono;

/** A message carrying key/value pairs in PairParser's encoding. */
public final class PairsMessage {
    public final byte[] data;

    public PairsMessage(byte[] data) {
        this.data = data;
    }
}
