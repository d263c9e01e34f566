package prirono;

import prirono.util.TextBuilder;

/** Shared formatting of log payloads. */
public abstract class LogFormatBase {

    /** Appends the payload; a Throwable gets its stack trace when withTrace is set. */
    protected void appendPayload(TextBuilder temp, Object payload, boolean withTrace) {
        if (payload instanceof Throwable && withTrace)
            ThrowableFormatter.append(temp, (Throwable) payload);
        else if (payload instanceof Object[])
            temp.appendNullable(java.util.Arrays.deepToString((Object[]) payload));
        else
            temp.appendNullable(String.valueOf(payload));
    }
}
