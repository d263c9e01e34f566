package prirono.util;

/**
 * Something that can write its bytes into a sink. writeTo and find are the same step; an
 * implementation provides one of them.
 */
public interface ByteWritable {
    /** Writes all bytes into the sink and returns their number. */
    default int writeTo(ByteSink sink) {
        return find(sink);
    }

    /** Same as writeTo. */
    default int find(ByteSink sink) {
        return writeTo(sink);
    }
}
