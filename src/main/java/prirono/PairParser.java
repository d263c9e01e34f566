/*
 * Parses a byte buffer into an ordered list of key/value string pairs and returns them as arrays.
 * parse consumes the data, a key then a value each round, until it is empty; toPairs returns the
 * stored pairs from an index on.
 */
package prirono;

import java.util.ArrayList;
import prirono.util.BufferException;
import prirono.util.ByteArray;
import prirono.util.PrironoException;

/** Reads key/value pairs: length-prefixed strings, key then value, to the end of the data. */
public final class PairParser {
    private final ArrayList<String[]> pairs;

    private PairParser(ArrayList<String[]> pairs) {
        this.pairs = pairs;
    }

    public static PairParser parse(ByteArray data) throws PrironoException {
        ArrayList<String[]> pairs = new ArrayList<String[]>();
        while (data.size() > 0) {
            String key = data.readLengthPrefixedString();
            // A key with nothing after it means an odd number of strings, so parsing fails rather
            // than keeping half a pair.
            if (data.size() == 0)
                throw new BufferException("No value for key " + key);
            pairs.add(new String[] { key, data.readLengthPrefixedString() });
        }
        return new PairParser(pairs);
    }

    /** The pairs from the given index on. */
    public String[][] toPairs(int from) {
        // A start past the end gives an empty array: with 3 pairs and from 5, n is max(0, -2) = 0.
        int n = Math.max(0, pairs.size() - from);
        String[][] out = new String[n][];
        for (int i = 0; i < n; i++)
            out[i] = pairs.get(from + i);
        return out;
    }
}
