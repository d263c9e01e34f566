package com.mivivo.buddy.webtv;

/**
 * Thrown when a subtitle file cannot be read as its format at all.
 */
public class FatalParsingException extends Exception {

    public FatalParsingException(String message) {
        super(message);
    }
}
