package prirono.util.xml;

import prirono.collect.util.HashMap;
import prirono.collect.util.ObjectList;

/**
 * What the parser reads at document level: the top-level items and the DOCTYPE and XML
 * declaration parts.
 */
final class XmlDocument {
    /** Name from &lt;!DOCTYPE name ...&gt;, or null. */
    String doctypeName;
    ExternalEntity externalId;
    /** Attributes of the &lt;?xml ...?&gt; declaration. */
    final HashMap declaration = new HashMap(8);
    ObjectList children;
}
