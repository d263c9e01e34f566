package prirono;

import prirono.util.TextAppender;

/** Something that may keep logging information about itself. */
public interface LogSource {
    void writeNoLogInfo(TextAppender b);

    void start();
}
