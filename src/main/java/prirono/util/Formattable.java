package prirono.util;

/**
 * Something that writes its own text form.
 */
public interface Formattable {
    void formatTo(TextAppender out);
}
