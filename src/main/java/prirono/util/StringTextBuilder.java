package prirono.util;

/** A TextBuilder used to build one string (see toString). */
public final class StringTextBuilder extends TextBuilder {
}
