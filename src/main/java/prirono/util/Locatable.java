package prirono.util;

/**
 * Something with a place in a source text, used to say where a problem was found.
 */
public interface Locatable extends Describable, Formattable {
    SourceLocation getLocation();

    @Override
    default void formatTo(TextAppender out) {
        out.appendNullable(describe());
    }
}
