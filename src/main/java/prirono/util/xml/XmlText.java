package prirono.util.xml;

import prirono.util.Locatable;

/**
 * A text node. It has no attributes or children, and getText gives its text.
 */
public final class XmlText extends XmlNode {
    private final String text;

    public XmlText(Locatable location, String text) {
        super("<text>", null, null, location);
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }
}
