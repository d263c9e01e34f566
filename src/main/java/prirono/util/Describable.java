package prirono.util;

/**
 * Something that can describe itself in one line, as a string or into a builder; an
 * implementation provides one of the two.
 */
public interface Describable {
    default String describe() {
        final TextBuilder b = new TextBuilder();
        describe(b);
        return b.toString();
    }

    default void describe(TextBuilder out) {
        out.appendNullable(describe());
    }
}
