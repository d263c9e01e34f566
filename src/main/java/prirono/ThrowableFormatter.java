/*
 * Prints a throwable's stack trace into a StringWriter and appends that whole text, message and
 * trace lines included, to the builder.
 */
package prirono;

import java.io.PrintWriter;
import java.io.StringWriter;
import prirono.util.TextBuilder;

/** Writes a throwable with its stack trace. */
public final class ThrowableFormatter {
    private ThrowableFormatter() {
    }

    public static void append(TextBuilder temp, Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        temp.appendNullable(w.toString());
    }
}
