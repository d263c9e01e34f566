package prirono.util;

/**
 * A checked error of the library, for example bad input. It can carry the location (in a parsed
 * text, or an attribute) where the problem was found.
 */
public class PrironoException extends Exception {
    private Locatable location;

    public PrironoException(String message) {
        super(message);
    }

    public PrironoException(Locatable location, String message) {
        super(message);
        this.location = location;
    }

    /** Sets where the problem was found, unless already known; returns this. */
    public PrironoException withLocation(Locatable where) {
        if (this.location == null) this.location = where;
        return this;
    }

    /** Same as withLocation. */
    public PrironoException withSource(Locatable where) {
        return withLocation(where);
    }

    public Locatable getLocation() {
        return location;
    }

    @Override
    public String getMessage() {
        final String message = super.getMessage();
        return location == null ? message : location.describe() + ": " + message;
    }
}
