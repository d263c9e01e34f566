package prirono;

import prirono.util.TextBuilder;

/** Turns log entries and control messages into text for a sink. */
public interface LogEntryFormatter {
    void formatEntry(LogSink output, TextBuilder temp, LogEntry entry, long timeStamp);

    void formatControl(LogSink output, TextBuilder temp, ControlMessage message);
}
