package prirono.util;

/**
 * A text collector whose content can be appended elsewhere.
 */
public interface StringWritable extends TextAppendable {
}
