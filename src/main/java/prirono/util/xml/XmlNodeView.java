package prirono.util.xml;

import prirono.collect.util.CircularArrayList;
import prirono.collect.util.Collection;
import prirono.collect.util.Comparators;
import prirono.collect.util.IIterator;
import prirono.collect.util.IMapIterator;
import prirono.collect.util.LruNodeSink;
import prirono.collect.util.MapCollection;
import prirono.collect.util.ObjectList;
import prirono.collect.util.SetView;
import prirono.util.ByteArrays;
import prirono.util.Describable;
import prirono.util.Locatable;
import prirono.util.PrironoException;
import prirono.util.SourceLocation;
import prirono.util.StringUtil;
import prirono.util.TextAppender;
import prirono.util.TextBuilder;

public abstract class XmlNodeView implements XmlElement, Locatable, Describable
{
  public static final LruNodeSink DEFAULT_FACTORY = new DefaultNodeSink();

  /** Return this node as text, written with the given width setting */
  public final String toStringWithIndent(int width)
  {
    TextBuilder b = new TextBuilder();
    writeWithWidth(width, b);
    b.trim();
    return b.toString();
  }

  public IMapIterator getAttributeIterator()
  {
    return getAttributes().entryIterator();
  }

  /**
   * Builds a one-line description: the start tag for an element or the quoted text for a text
   * node, then the attribute name and the location when present. Attribute values are listed only
   * when there is no real location to point to.
   */
  private String describeAt(String attribute)
  {
    SourceLocation tag = getLocation();
    TextBuilder b = new TextBuilder();
    String text = getText();
    if (text==null)
    {
      writeStartTag(b, tag==null || tag==XmlParser.UNSPECIFIED_STREAM);
    } else {
      b.appendNullable(StringUtil.quote(text));
    }
    if (attribute != null) {
      b.appendNullable(" attribute '");
      b.appendNullable(attribute);
      b.addChar('\'');
    }
    if (tag != null) {b.appendNullable(" at ").appendFormattable(tag);}
    return b.toString();
  }

  public final TextAppender writeStartTag(TextAppender buffer, boolean showAttributes)
  {
    buffer.appendChar('<').appendNullable(this.getName());

    if (showAttributes) {
      MapCollection attributes = getAttributes();
      // Keys are sorted so that the output does not depend on the map's iteration order.
      String[] keys = new String[attributes.size()];
      attributes.keys(keys);
      ByteArrays.sort(Comparators.STRING_ORDER, keys);
      for (int i=0; i<keys.length; i++) {
        buffer.appendChar(' ');
        buffer.appendNullable(keys[i]);
        buffer.appendChar('=');
        XmlEscaper.appendQuoted(buffer, (String)attributes.get(keys[i]), false, null);
      }
    }
    // Elements without children are written self-closing, e.g. <br/>.
    if (getChildren().isEmpty()) {
      buffer.appendChar('/');
    }
    buffer.appendChar('>');
    return buffer;
  }

  /**
   * Returns defaultValue when no child has that name, and throws when two or more do.
   */
  public final XmlNodeView getOptionalChild(String name, XmlNodeView defaultValue) throws PrironoException
  {
    XmlNodeView result = defaultValue;
    Collection children = getChildren(name);
    if (children.size()!=0) {
      if (children.size()>1) {
        throw new PrironoException(this, "This element <"+this.getName()+"> should have at most one child with name <"+name+">");
      }
      result = (XmlNodeView)children.getFirstKey();
    }
    return result;
  }

  public final TextAppender writeWrapped(TextAppender buffer)
  {
    new XmlWriter(buffer, 195).write(this);
    return buffer;
  }

  /** Return true if one or more children with the given name exist. */
  public final boolean hasChild(String name)
  {
    boolean result = false;
    // Children are matched by identity with the interned name. This relies on getName returning
    // interned strings, as the XmlNode constructor and the parser's readName both ensure.
    String internedName = name.intern();
    IIterator i = getChildren().iterator();
    while (i.hasNext()) {
      if (((XmlNodeView)i.next()).getName()==internedName) {
        result = true;
        break;
      }
    }
    return result;
  }

  /** Return the first child node with the given name or a default value. If name is null, the default value is returned. */
  public final XmlNodeView getChild(String name, XmlNodeView defaultValue)
  {
    XmlNodeView result = defaultValue;
    // A null name never matches, so defaultValue is returned.
    if (name!=null) {
      String internedName = name.intern();
      IIterator i = getChildren().iterator();

      while (i.hasNext()) {
        XmlNodeView child = (XmlNodeView)i.next();
        if (child.getName()==internedName) {
          result = child;
          break;
        }
      }
    }
    return result;
  }

  /** Throw a user error unless the the token has the specified name */
  public final void requireName(String name) throws PrironoException
  {
    // The identity check covers interned names and equals covers the rest. A matching name runs a
    // non-recursive validate, which subclasses may make throw.
    if (name == getName() || name.equals(getName())) {
      validate(false);
    } else {
      throw new PrironoException(this, "This should be a <"+name+"> node");
    }
  }

  @Override
  public final String toString()
  {
    TextBuilder b = new TextBuilder();
    writeTo(b);
    b.trim();
    return b.toString();
  }

  /**
   * Validates the contents of this node. Does no validation by default.
   *
   * @param recursive valid recursively
   */
  public void validate(boolean recursive) { }

  static String describeAt(XmlNodeView context, String attribute)
  {
    return context.describeAt(attribute);
  }

  @Override
  public final String getRequiredAttribute(String name) throws PrironoException
  {
    // A missing attribute and a non-String value both count as absent here.
    String val = this.getAttribute(name, (String)null);
    if (val==null) { throw new PrironoException(this, "A '"+name+"' attribute is required in <"+this.getName()+">"); }
    return val;
  }

  @Override
  public final TextAppender writeTo(TextAppender buffer)
  {
    new XmlWriter(buffer).write(this);
    return buffer;
  }

  /** Return a one-line string describing the error location */
  @Override
  public final String describe()
  {
    return describeAt(null);
  }

  /** Return the children of this node. */
  public abstract SetView getChildren();

  /**
   * A null name returns a copy of all children. Either way the result is a new list, so changing
   * it leaves this node untouched.
   */
  public final ObjectList getChildren(String name)
  {
    if (name==null)
    {
      return new CircularArrayList(getChildren());
    } else {
      String internedName = name.intern();
      IIterator i = getChildren().iterator();
      ObjectList result = new CircularArrayList(4);
      while (i.hasNext()) {
        XmlNodeView child = (XmlNodeView)i.next();
        if (child.getName()==internedName) {
          result.add(child);
        }
      }
      return result;
    }
  }

  /** Returns a map whose keys are attribute names (Strings) and whose
      values are attribute values (Strings)
  */
  public abstract MapCollection getAttributes();

  public final String toXmlString()
  {
    return toStringWithIndent(16);
  }

  public final XmlNodeView getOnlyChild() throws PrironoException
  {
    // Fails for zero children as well as for several.
    if (getChildren().size()!=1) { throw new PrironoException(this, "This element <"+this.getName()+"> should have exactly one child, not "+childCount()); }
    return (XmlNodeView)getChildren().getFirstKey();
  }

  /** Return the text of this node, or null if it is an element */
  public abstract String getText();

  /** Return the tag name for this XML node. "<p>", for example, returns "p". */
  public abstract String getName();

  /** Return the number of children for this node */
  public final int childCount()
  {
    return getChildren().size();
  }

  public final XmlNodeView resolve()
  {
    return NodeResolver.resolve(this);
  }

  /**
   * Return an iterator over the children. Defaults to <code>getChildren().iterator()</code>
   */
  public IIterator childIterator()
  {
    return getChildren().iterator();
  }

  public final String writeToString()
  {
    return writeWrapped(new TextBuilder()).toString();
  }

  @Override
  public final Locatable withAttribute(String name)
  {
    // A null name returns this node itself instead of an attribute location.
    return name!=null ? new AttributeLocation(this, name) : this;
  }

  public final TextAppender writeWithWidth(int width, TextAppender buffer)
  {
    new XmlWriter(buffer, width).write(this);
    return buffer;
  }
}
