package prirono.util.xml;

import prirono.Assertions;
import prirono.collect.util.CircularArrayList;
import prirono.collect.util.Collection;
import prirono.collect.util.HashMap;
import prirono.collect.util.IIterator;
import prirono.collect.util.IMapIterator;
import prirono.collect.util.LinkedNodeList;
import prirono.collect.util.MMapIterator;
import prirono.collect.util.MapCollection;
import prirono.collect.util.ObjectIterator;
import prirono.collect.util.ObjectList;
import prirono.collect.util.ObjectMap;
import prirono.collect.util.SetView;
import prirono.util.CompositeLocation;
import prirono.util.Locatable;
import prirono.util.SourceLocation;

/**
 * A single XML node
 */
public class XmlNode extends XmlNodeView implements Locatable, XmlElement, AttributeSource
{
  /**
   * Children are kept in order. The list passed to the constructor is used as is, not copied.
   */
  private ObjectList children;    // child nodes

  private ObjectMap attributes;   // a map(name->String value)

  private String name;            // the tag name for this node

  private SourceLocation location; // Location in source text

  @Override
  public final boolean hasAttribute(String key)
  {
    // An attribute that maps to null counts as absent.
    return attributes.get(key)!=null;
  }

  public XmlNode(String name, ObjectMap attributes, ObjectList newNode, Locatable location) {
    // Null children or attributes get fresh empty collections, so these fields never hold null.
    // Collections that are passed in are used as they are, not copied.
    this.children = newNode == null ? new LinkedNodeList() : newNode;
    this.attributes = attributes == null ? new HashMap(4) : attributes;
    // Interned so that XmlNodeView can find children by comparing names with ==.
    this.name = name.intern();
    this.location = location == null ? null : location.getLocation();
    // The warning applies only to plain XmlNode. Subclasses may use names that start with '<'.
    if (name.startsWith("<") && getClass() == XmlNode.class) {
      Assertions.warn(false, "An ordinary XML node cannot have the name "+name+":\n"+location);
    }
  }

  public XmlNode(String name, ObjectMap attributes, ObjectList newNode)
  {
    this(name, attributes, newNode, null);
  }

  /**
   * Add the given attributes to an existing XmlNode.
   *
   * @param attributes a map of string attributes to string values
   */
  public final XmlNode addAttributes(MapCollection attributes)
  {
    // Keys already present are overwritten by the values in the given map.
    this.attributes.putAll(attributes);
    return this;
  }

  /**
   * Returns null for a null source. Text nodes become XmlText; every other node gets its own new
   * attribute map. When recursive, children are deep-copied; otherwise the new list holds the same
   * child objects. The location is tag combined with the source's location when withLocations is
   * set, else tag alone.
   */
  public static XmlNode copy(XmlNodeView source, boolean recursive, SourceLocation tag, boolean withLocations)
  {
    XmlNode destination = null;
    if (source != null) {
      ObjectList destinationChildren;
      if (recursive) {
        Collection sourceChildren = source.getChildren();
        destinationChildren = new CircularArrayList(sourceChildren.size());
        IIterator i = sourceChildren.iterator();
        while (i.hasNext()) {
          destinationChildren.add(XmlNode.copy((XmlNodeView)i.next(), true, tag, withLocations));
        }
      }
      else {
        destinationChildren = new CircularArrayList(source.getChildren());
      }
      String text = source.getText();
      SourceLocation newTag = CompositeLocation.combine(tag, withLocations ? source.getLocation() : null);
      if (text==null)
      {
        destination = new XmlNode(source.getName(), new HashMap(source.getAttributes()), destinationChildren, newTag);
      } else {
        destination = new XmlText(newTag, text);
      }
    }
    return destination;
  }

  /**
   * Replaces any existing value. Null names and values fail the assertions.
   */
  public final XmlNode setAttribute(String name, String value)
  {
    Assertions.notNull(name);
    Assertions.notNull(value);
    attributes.put(name, value);
    return this;
  }

  @Override
  public IMapIterator getAttributeIterator()
  {
    return attributeEntries();
  }

  /** Shallow copy this node and source location and recurse on content if requested*/
  public static XmlNode copy(XmlNodeView source, boolean recursive) {
    // Keeps each node's own location, with no extra tag combined in.
    return copy(source, recursive, null, true);
  }

  /** Return location of source text from which this document was parsed */
  @Override
  public final SourceLocation getLocation()
  {
    return location;
  }

  /** Return the attribute map of this node. */
  @Override
  public MapCollection getAttributes()
  {
    return getAttributeMap();
  }

  public final XmlNode addChild(XmlNodeView newChild)
  {
    // Null children are refused here, so the child list never holds null.
    if (newChild==null) { Assertions.check(false,"prirono.util.xml.XmlNode.java(XmlNode.java:281)"); }
    children.add(newChild);
    return this;
  }

  @Override
  public final String getAttribute(String name, String defaultValue)
  {
    Object val = attributes.get(name);
    // A value that is not a String is treated like a missing one and yields defaultValue.
    return val instanceof String ? (String)val : defaultValue;
  }

  @Override
  public String getText()
  {
    // Null marks this node as an element rather than text.
    return null;
  }

  /** Return a child node, or a default value. */
  public final XmlNode getChildNode(String name, XmlNode defaultValue)
  {
    // Throws ClassCastException if the first child with that name is not an XmlNode.
    return (XmlNode)super.getChild(name, defaultValue);
  }

  public XmlNode(String name)
  {
    this(name, null, null, null);
  }

  public final ObjectMap getAttributeMap()
  {
    return attributes;
  }

  public XmlNode(String name, ObjectMap attributes)
  {
    this(name, attributes, null, null);
  }

  /**
   * New children are appended after the existing ones.
   */
  public final XmlNode addChildren(Collection newChildren)
  {
    children.addAll(newChildren);
    return this;
  }

  public XmlNode(String name, ObjectMap attributes, SourceLocation location)
  {
    this(name, attributes, null, location);
  }

  public final ObjectIterator childCursor()
  {
    return children.cursor();
  }

  @Override
  public SetView getChildren()
  {
    return getChildList();
  }

  /** Return the tag name for this XML node. "<p>", for example, returns "p". */
  @Override
  public final String getName()
  {
    return name;
  }

  /** Return an iterator over all attributes of this node. Each attribute is a
      tuple (name, value), which can be accessed using the methods <tt>getKey()</tt>
      and <tt>getValue()</tt>.  */
  public final MMapIterator attributeEntries()
  {
    return attributes.iterator();
  }

  @Override
  public IIterator childIterator()
  {
    return childCursor();
  }

  public final ObjectList getChildList()
  {
    return children;
  }


}
