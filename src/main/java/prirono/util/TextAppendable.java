package prirono.util;

/**
 * Something that appends its text form to an appender.
 */
public interface TextAppendable {
    TextAppender appendTo(TextAppender out);
}
