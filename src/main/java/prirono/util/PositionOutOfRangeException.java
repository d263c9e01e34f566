package prirono.util;

/**
 * A stream position range that lies outside a buffer's content.
 */
public class PositionOutOfRangeException extends IndexOutOfBoundsException {
    public PositionOutOfRangeException(long position, int length, long start, long end) {
        super("Range " + position + "+" + length + " is outside " + start + ".." + end);
    }
}
