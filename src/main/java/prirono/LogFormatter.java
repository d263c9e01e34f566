/*
 * Formats log entries and control messages as text in a TextBuilder supplied by the caller. A null
 * payload gets a fixed note after the message, a Throwable payload gets its stack trace, and any
 * other payload is appended after the message, followed by the automatic stack trace if the entry
 * has one. The entry text is written to the sink first, and then the thread, tag and level prefix
 * is passed to LogFormats.
 */
package prirono;

import prirono.util.TextBuilder;

/** Produces text describing a log entry or a control message. */
public class LogFormatter extends LogFormatBase implements LogEntryFormatter {

    /** Log a log entry */
    @Override
    public final void formatEntry(LogSink output, TextBuilder temp, LogEntry entry, long timeStamp){
      // A null payload still prints the message, which appendNullable accepts even when it is
      // null.
      if(entry.payload == null ) {

          temp.appendNullable("Desc: ").appendNullable(entry.message).appendNullable
            ("\nnull logged");

      } else if(entry.payload instanceof Throwable) {
          temp.appendNullable("Desc: ").appendNullable(entry.message).appendChar('\n');
          ThrowableFormatter.append(temp, (Throwable) entry.payload);
        }
      else {
        // A message that is null or contains only whitespace is left out, together with its
        // trailing colon.
        if(!(entry.message == null || entry.message.trim().length() == 0))
          temp.appendNullable(entry.message).appendNullable(":\n");
        appendPayload(temp, entry.payload, true);
        if(entry.trace != null) {
          temp.appendNullable("\nAutoStackTrace: (Level: ").appendNullable(LogFormats.levelName(entry.getLevel())).appendNullable(")\n");
          ThrowableFormatter.append(temp, entry.trace);
        }
      }
      output.write(temp);
      LogFormats.appendPrefix(output, temp, entry.thread, entry.tag, entry.getLevel());
    }

    /** Log a control message */
        @Override
        public final void formatControl(LogSink output, TextBuilder temp, ControlMessage message){
      // Only type 6 adds text, and only into temp; every other type leaves temp as it was.
      switch(message.getType()) {
        case 6:
          String busyLevel = LogFormats.levelName(message.getLevel());
          temp.appendNullable("Sender Msg: ").appendNullable(busyLevel).appendNullable("Busy loop detected. Turns off logs");
          break;
      }
    }

}
