package prirono.util.xml;

import prirono.util.Locatable;
import prirono.util.PrironoException;
import prirono.util.TextAppender;

/**
 * An XML element as the attribute readers see it.
 */
public interface XmlElement {
    /** The attribute's String value, or defaultValue. */
    String getAttribute(String name, String defaultValue);

    /** The attribute's value; throws when it is missing. */
    String getRequiredAttribute(String name) throws PrironoException;

    boolean hasAttribute(String name);

    /** The location of the named attribute, for error messages. */
    Locatable withAttribute(String name);

    /** Same as withAttribute. */
    default Locatable getAttributeLocation(String name) {
        return withAttribute(name);
    }

    /** Writes the element as XML text. */
    TextAppender writeTo(TextAppender buffer);
}
