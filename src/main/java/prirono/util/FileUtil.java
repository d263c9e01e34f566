package prirono.util;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtil {
    /** The working directory, against which relative paths resolve. */
    public static final File CURRENT_DIRECTORY = new File(System.getProperty("user.dir", "."));

    private FileUtil() {
    }
}
