/*
 * Contract for timed-text formats: parse a named input stream into a TimedTextObject, and convert
 * one back into file form.
 */
package com.mivivo.buddy.webtv;

import java.io.IOException;
import java.io.InputStream;

public interface TimedTextFileFormat {

    TimedTextObject parseFile(String fileName, InputStream is) throws IOException, FatalParsingException;

    Object toFile(TimedTextObject timedTextObject);
}
