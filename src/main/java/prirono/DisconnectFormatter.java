package prirono;

import prirono.util.ByteArray;
import prirono.util.PrironoException;
import prirono.util.TextBuilder;

/**
 * Formats disconnect events as space-separated fields and pair messages as comma-separated
 * key=value lists.
 */
public final class DisconnectFormatter extends EventFormatter implements EventDescriber {
    @Override
    public void describeDisconnect(final TextBuilder b, final DisconnectEvent error) {
        // Produces the word Disconnect followed by kind, code, sub-code and detail, each separated
        // by one space.
        b.append("Disconnect ");
        b.put(error.getKind());
        b.append(' ');
        b.append(error.code);
        b.append(' ');
        b.append(error.subCode);
        b.append(' ');
        b.append(error.detail);
    }

    @Override
    public void describePairs(final TextBuilder core, final PairsMessage message) {
        try {
            // Parsing completes before anything is appended, so a malformed message yields only
            // the error marker and no partial list.
            final String[][] pairs = PairParser.parse(new ByteArray(message.data)).toPairs(0);

            for (int i = 0; i < pairs.length; ++i) {
                if (i != 0) core.append(", ");
                core.append(pairs[i][0]).put('=').append(pairs[i][1]);
            }
        } catch (final PrironoException ex) {
            core.append("<format error>");
        }
    }
}
