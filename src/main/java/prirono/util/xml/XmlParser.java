/*
 * Parses XML text from a character source into a tree of XmlNode objects, with text and CDATA as
 * XmlText nodes. A public parse method creates one parser, which reads the input through recursive
 * parseContent calls, one per open element. Each level collects its items in a ContentBuilder and
 * returns the end-tag name that stopped it, so the caller can match it with its start tag.
 * Entities from an internal DOCTYPE subset join the predefined ones in a map shared with nested
 * parsers that read replacement text. A parent chain and a shared counter stop recursive or
 * runaway expansion, and exactly one top-level item must result.
 */
package prirono.util.xml;

import java.io.File;
import java.io.UnsupportedEncodingException;

import prirono.Assertions;
import prirono.collect.util.ArrayMap;
import prirono.collect.util.HashMap;
import prirono.util.AbstractCharReader;
import prirono.util.CharSource;
import prirono.util.FileUtil;
import prirono.util.HtmlTags;
import prirono.util.Locatable;
import prirono.util.PrironoException;
import prirono.util.OffsetLocation;
import prirono.util.SourceLocation;
import prirono.util.StringSource;
import prirono.util.StringUtil;
import prirono.util.TextBuilder;

public final class XmlParser extends AbstractCharReader
{
  /**
   * Location given to input parsed from a plain string; XmlNodeView.describeAt also compares a
   * node's location against it to decide whether its start tag is shown with attributes.
   */
  public static final OffsetLocation UNSPECIFIED_STREAM = new OffsetLocation("Unspecified XML stream");

  /**
   * When set, an attribute name with no '=' gets an empty value, and a start tag closed by a
   * different end tag yields marker nodes instead of an error (see parseContent).
   */
  private boolean lenient;
  /**
   * When set, the content of HTML block and inline tags is flagged verbatim in its ContentBuilder.
   */
  private boolean preserveWhitespace;
  /**
   * When set, comments inside the root element are kept as '!--' nodes; parse sets it before
   * reading.
   */
  private boolean keepComments;

  /** The directory containing the current XML file. */
  private File baseDirectory;

  /** Non-null if newElement was the result of parsing an unclosing tag */
  private String unclosedElement;

  /** Entity definitions by name */
  private HashMap entities;

  /** Maximum number of entity references expanded while reading one document */
  private static final int MAX_ENTITY_EXPANSIONS = 64000;

  /** Number of entity references expanded so far, shared with nested parsers */
  private int[] expansions = new int[1];

  /** The parser that started this one to read an entity's replacement text, or null */
  private XmlParser parent;

  /** The replacement text read by this parser, or null */
  private String entityText;

  /**
   * Reads an attribute or entity value after optional whitespace and comments. A quote opens a
   * value that ends at the same quote. Otherwise the value is unquoted and ends at whitespace, a
   * quote, '=', '<' or '>'. The mode is passed on to readText and decides which references are
   * expanded.
   */
  private String readAttributeValue(final int attributeMode) throws PrironoException
  {
    skipSpace(true);
    SourceLocation start = this.location;
    String terminal = null;
    switch (current)
    {
      case '\"' :
        terminal = "\"";
        advance();
        break;
      case '\'' :
        terminal = "'";
        advance();
        break;
      // A '>' where a value should start is consumed and then reported as a missing string.
      case '>' :
        advance();
        throw new PrironoException(this, "String expected"); //NON-NLS
      default :
        terminal = " \"'=\t\r\n<>"; break;
    }
    TextBuilder b = new TextBuilder();
    readText(attributeMode, terminal, b);
    // The identity test works because both uses of the same string literal are one interned
    // object. It is true only for quoted values, whose closing quote must be present and is
    // consumed here.
    if (terminal != " \"'=\t\r\n<>")
    {
      // If input ends before the closing quote, the error points to where the value began.
      this.checkTerminated(start, terminal+"-delimited string"); //NON-NLS
      this.advance();
    }
    this.skipSpace(true);
    return b.toString();
  }

  /**
   * Reads items until an end tag or the end of input and adds them to content. Returns the end-tag
   * name, the empty string for '</>', or null at end of input; the end tag's '>' is left for the
   * caller. dtd is non-null only at document level, where DOCTYPE is allowed and the xml
   * declaration fills it.
   */
  private String parseContent(XmlDocument dtd, ContentBuilder content) throws PrironoException
  {
    String endName = null;
    termLoop : for (;;)
    {
      switch (this.current)
      {
        case '<' :
          this.advance();
          SourceLocation tag = this.location;
          switch (this.current)
          {
            case '!' : // CDATA, comment, or DTD fragment
              advance();
              switch (this.current)
              {
                case '[' : // <![CDATA[...]]>
                {
                  advance();
                  String cName = readName();
                  // Requires the word CDATA and a second '['; any other marked section is
                  // rejected.
                  if (!cName.equals("CDATA")) {throw new PrironoException(tag, "<!["+cName+"[...]]> sections are not supported"); }
                  this.expect("<![CDATA", '[');
                  SourceLocation cdataTag = this.location;
                  final TextBuilder builder = new TextBuilder();
                  char c = 0;
                  // Each pass consumes one character. Two ']' followed by '>' end the section, and
                  // brackets not followed by '>' stay in the text. For 'a]]]>' the text is 'a]':
                  // one ']' is kept and the last two close the section.
                  for (;;)
                  {
                    c = this.advance();
                    if (c == ']'&&current==']')
                    {
                      this.advance();
                      while (c==current) { builder.addChar(this.advance()); }   // eat up all extra ]'s
                      if (this.current=='>')
                      {
                        break;
                      }
                      builder.addChar(c);
                    }
                    builder.addChar(c);
                    this.checkTerminated(tag, "CDATA");
                  }
                  // Consumes the closing '>'.
                  this.advance();

                  // The section becomes a text node even at document level, located just after its
                  // opening '['.
                  content.add(new XmlText(cdataTag, builder.toString()));
                  continue;
                }
                case '-' : // <!-- comment -->
                  // Returns null unless keepComments is set; kept comments become "!--" nodes with
                  // a "text" attribute. Outside the root element (dtd set) none is kept, as the
                  // document yields the root element alone.
                  String comment = parseComment(tag);
                  if (comment!=null && dtd==null)
                  {
                    ArrayMap attributes = new ArrayMap(1);
                    attributes.put("text", comment);
                    content.add(new XmlNode("!--", attributes, tag));
                  }
                  break;
                default : // <!DOCTYPE >, <!ELEMENT>, etc.
                  String dName = readName();
                  // Declarations other than comments are accepted only at document level, and of
                  // those only DOCTYPE.
                  if (dtd == null) {
                    throw new PrironoException(tag, "<!"+dName+"...> not allowed inside element");
                  }
                  if (!dName.equals("DOCTYPE")) { throw new PrironoException(this.location, "<!"+dName+"...> cannot be parsed"); }
                  dtd.doctypeName = readName();
                  // Anything but '[' or '>' after the name is read as an external identifier,
                  // which readExternalEntity rejects.
                  if (this.current!='[' && this.current!='>') { dtd.externalId = readExternalEntity(); }
                  if (this.current=='[')
                  {
                    advance();
                    // The internal subset is read up to its first character that does not start a
                    // declaration, which must then be ']'.
                    parseDtdFragment(this.location, false);
                    this.expect("internal DTD fragment", ']');
                  }

                  this.expect("<!DOCTYPE...", '>');
                  break;
              }
              break;
            case '?' : // <?xml encoding="..." standalone="..." >
              advance();
              String dName = readName();
              if (dName.equals("xml"))
              {
                // At document level the declaration's attributes are kept in dtd.declaration;
                // elsewhere they go to a map that is then dropped.
                HashMap attr = (dtd!=null) ? dtd.declaration : new HashMap(8);
                this.readAttributes(attr);
                this.expect("<?xml...", '?');
                // A String encoding attribute switches the source to a reader for that encoding
                // when the source allows it. A null reader or an unsupported encoding leaves the
                // current source in place.
                if (source.canSetEncoding())
                {
                  Object encoding = attr.get("encoding");
                  if (encoding instanceof String)
                  {
                    CharSource newReader;
                    try {
                      newReader = source.withEncoding((String)encoding);
                      if (newReader != null) {source = newReader;};
                    } catch (UnsupportedEncodingException ex) {
                      // Ignore unsupported encoding exceptions...
                    }
                  }
                }
                this.expect("<?xml...?", '>');
              } else { // process instruction
                // Any other target is a processing instruction; its body runs to the first '?>',
                // and input ending first is an error.
                TextBuilder builder = new TextBuilder();
                for (;;)
                {
                  char c = this.advance();
                  if (c == '?'&&this.current=='>') { break; }
                  this.checkTerminated(tag, "Processing instruction");

                  builder.addChar(c);
                }
                this.advance();
                builder.trim().toString();
                HashMap attr = new HashMap(1);
                attr.put("data", builder.toString());
                // A processing instruction becomes a node named '?' plus its target, with the body
                // in a "data" attribute; outside the root element it is dropped, as comments are.
                if (dtd==null) { content.add(new XmlNode('?'+dName, attr, null, tag)); }
              }
              break;
            case '/' :
              // The name is read here, but the closing '>' is left to the caller, which expects it
              // after matching. Reading any end tag clears unclosedElement.
              advance();
              if (this.current!='>')
              {
                endName = readName();
              } else {
                endName = "";
              }
              unclosedElement = null;
              break termLoop;
            default :
              String name = readName();

              ContentBuilder newElement = new ContentBuilder(this);
              // The child builder inherits the verbatim flag, so verbatim content stays verbatim
              // at every depth below it.
              newElement.verbatim = content.verbatim;
              if (this.preserveWhitespace && !content.verbatim) {
                String tagName = StringUtil.lowerCase(name).intern();
                // Block tags make only their own content verbatim, while inline tags also mark the
                // enclosing content verbatim.
                if (HtmlTags.isBlockTag(tagName))
                { // Verbatim elements
                  newElement.verbatim = true;
                } else if (HtmlTags.isInlineTag(tagName)) { // Important whitespace
                  newElement.verbatim = true;
                  content.verbatim = true;
                }
              }

              HashMap attr = new HashMap(8);
              this.readAttributes(attr);
              // '/>' closes the element at once, giving a node with no children.
              if (this.current=='/')
              {
                this.advance();
                this.expect("<"+name+".../",'>');
              } else {
                this.expect("<"+name+"...", '>');
                // The recursive call reads the children; the name it returns decides whether this
                // element was closed properly.
                String innerTag = parseContent(null, newElement);
                if ((innerTag == name)||(innerTag == ""))
                { // Don't call equals() since they are interned
                  this.expect("</"+innerTag, '>');
                } else if (lenient) {
                  content.add(new XmlNode("-"+name, attr, null, tag));
                  content.add(newElement);
                  if (unclosedElement == null)
                  {
                    unclosedElement = name;
                  }
                  return innerTag;
                } else if (innerTag==null) {
                  throw new PrironoException(this.location, "EOF with missing </"+name+">");
                } else {
                  throw new PrironoException(this.location, "Expected </"+name+">, not </"+innerTag+'>');
                }
              }

              // The node's location is the position taken just after '<'.
              XmlNode result = new XmlNode(name, attr, newElement.toList(), tag);
              content.add(result);
              break;
          }
          break;
        case ' ' :
        case '\r' :
        case '\n' :
        case '\t' :
          // Whitespace between items goes to appendWhitespace one character at a time, so the
          // ContentBuilder decides whether it is kept. Whitespace inside a text run is added as
          // text by the default case.
          content.appendWhitespace(this.advance());
          break;
        case '&' :
          advance();
          if (this.current=='#') {
            // '&#' gives a code point added to the current text run.
            content.textAt(this.location).appendCodePoint(this.readCharReference());
          } else {
            // A string entity's replacement text is parsed as content into the same builder, so
            // markup in it becomes elements. expectEnd rejects any end tag in that text that has
            // no start tag there.
            Object entity = this.readEntity();
            if (entity instanceof Character) { content.textAt(this.location).addChar(((Character)entity).charValue()); } else {
              // Parse the entity's replacement text as content.
              XmlParser p = nestedParser((String)entity);
              p.expectEnd(null, content);
            }
          }
          break;
        case '\ufffe' :
          // End of input: returning null tells callers that no end tag was found.
          unclosedElement = null;
          endName = null;
          break termLoop;
        default : // normal text string
          // A text run takes every character up to the next '<', '&' or end of input.
          TextBuilder b = content.textAt(this.location);
          do {
            b.addChar(advance());
          } while ((this.current != '<')&&(this.current != '&')&&(this.current != '\ufffe'));
          break;
      }
    }

    return endName;
  }

  /** Replace line breaks and tabs with a space */
  private static char normalizeChar(char c)
  {
    // Used for attribute text, so 'a\tb' becomes 'a b'.
    return (c =='\r' || c=='\n' || c=='\t') ? ' ' : c;
  }

  private String parseComment(SourceLocation tag) throws PrironoException
  {
    // Called with '<!' already consumed; requires '--', then reads up to the first '--', which
    // must be followed by '>', so '--' inside a comment is an error. Returns the body only when
    // keepComments is set; for '<!-- x -->' that body is ' x '.
    expect("<!", '-');
    expect("<!-", '-');
    TextBuilder builder = keepComments ? new TextBuilder() : null;
    for (;;)
    {
      char c = this.advance();
      if (c=='-'&&current=='-')
      {
        break;
      }
      if (builder!=null) { builder.addChar(c); }
      checkTerminated(tag, "XML comment");
    }
    this.advance();
    expect("<!--...--", '>');

    return builder!=null ? builder.toString() : null;
  }

  /**
   * Read text up to one of the terminating characters. Mode 10 expands no references,
   * 11 reads an attribute value, 12 expands only character references.
   */
  private void readText(final int attributeMode, String terminatingChars, TextBuilder b)
      throws PrironoException
  {
    // Loops while the current character is not a terminator and input has not ended; null
    // terminators read to the end, as nested parsers do for replacement text.
    while (terminatingChars==null || terminatingChars.indexOf(current) == -1)
    {
      if ('\ufffe'==current) { break; }
      char c = this.advance();
      if ((c=='&') && (attributeMode != 10))
      {
        if (this.current=='#') {
          int character = this.readCharReference();
          b.appendCodePoint(character);
        } else
        {
          // In mode 12 an '&' not followed by '#' is kept as plain text, and the name after it is
          // copied as ordinary characters.
          if (attributeMode == 12)
          {
            b.addChar(c);
            continue;
          }

          // Past this point only mode 11 is valid; mode 10 never gets here, because it skips all
          // '&' handling.
          if (attributeMode != 11) { Assertions.check(false, "prirono.util.xml.XmlParser.java(XmlParser.java:460)"); }
          Object entity = readEntity();
          // Character entities are normalized like literal text, so "&#10;" gives a newline while
          // a predefined newline entity would give a space.
          if (entity instanceof Character) {b.addChar(normalizeChar(((Character)entity).charValue())); } else if (entity instanceof String) {
            // Read the entity's replacement text in the same mode
            XmlParser p = nestedParser((String)entity);
            p.readText(attributeMode, null, b);
          } else {
            throw new PrironoException(location, "External entities not allowed in attributes");
          }
        }
        continue;

      }
      // Attribute mode rejects a raw '<' and turns line breaks and tabs into spaces; other modes
      // copy characters as read.
      if (attributeMode == 11)
      {
        if (c=='<') {
          throw new PrironoException(this, "< must be escaped as &lt; in attribute strings");
        }
        b.addChar(normalizeChar(c));
      } else {
        b.addChar(c);
      }
    }
  }

  private String readName() throws PrironoException
  {
    // Consumes the first character, which must pass isNameStart, then all name characters, then
    // trailing whitespace and comments. Names are interned so that callers can compare them with
    // ==.
    char c = this.advance();
    if (!isNameStart(c)) { throw new PrironoException(this, "An XML name was expected here"); }
    TextBuilder name = new TextBuilder();
    name.addChar(c);
    while (isNameChar(current)) { name.addChar(this.advance()); }
    this.skipSpace(true);
    return name.toString().intern();
  }

  private void skipSpace(final boolean expandEntities) throws PrironoException
  {
    // When expandEntities is true, a '<' must open a comment, which parseComment skips; when
    // false, '<' stops the skip. A '#' starts a comment running to the end of the line, so a '#'
    // after a name or value is skipped rather than read.
    for (;;)
    {
      switch (this.current)
      {
        case '<' :
          if (expandEntities)
          {
            this.advance();
            expect("<...<", '!');
            SourceLocation commentLocation = location;
            parseComment(commentLocation);
          } else {
            return;
          }
          break;
        case '#' : // skip end-of-line comments
          do {
            this.advance();
          } while ((this.current != '\n')&&(this.current != '\ufffe'));
          break;
        case ' ' :
        case '\n' :
        case '\r' :
        case '\t' :
          this.advance();
          break;
        default :
          return;
      }
    }
  }

  /**
   * Handles the text after "&". "&#65;" and "&#x41;" both give 65. Only a lowercase 'x' is
   * accepted for hex.
   */
  private int readCharReference() throws PrironoException
  {
    int i = 0;
    // Called with current at '#', which this line consumes. Decimal digits accumulate by times
    // ten: for '&#65;' i goes 6, then 65. Hex digits accumulate by times sixteen: for '&#x41;' i
    // goes 4, then 65.
    this.advance();
    if (Character.isDigit(this.current))
    {
      do {
        i = i*10+Character.digit(this.advance(), 10);
      } while (Character.isDigit(this.current));
    } else
    {
      this.expect("&#", 'x');
      while (Character.digit(this.current, 16)!=-1)
      {
        i = i*16+Character.digit(this.current, 16);
        this.advance();
      }
    }
    // The reference must end with ';' directly after its digits.
    this.expect("&#xxx", ';');

    return i;
  }

  private void readAttributes(HashMap attr)
      throws PrironoException
  {
    // Reads name=value pairs while the next character can start a name, stopping at the first one
    // that cannot, such as '/', '>' or '?'. Values use mode 11, and a second attribute of the same
    // name is an error.
    while (isNameStart(this.current)) {
      String name = readName().intern();
      String value = ((lenient)&&(this.current != '=')) ? "" : null;
      if (value == null)
      {
        this.expect(name, '=');
        value = this.readAttributeValue(11);
      }
      if (attr.containsKey(name)) { throw new PrironoException(location, '\n'+name+" attribute multiply defined"); }

      attr.put(name, value);
    }
  }

  private XmlParser(SourceLocation tag, CharSource source)
      throws PrironoException
  {
    super(tag, source, true);
    // Also sets baseDirectory from the file of the current location, if it has one.
    setLocation(location);
  }

  private XmlParser(XmlParser parent, CharSource newReader)
      throws PrironoException
  {
    // A nested parser shares the entity map and the counter array by reference, so definitions and
    // the expansion count are common to the whole document. It starts at the parent's location, so
    // its errors point there.
    this(parent.location, newReader);
    this.entities = parent.entities;
    this.expansions = parent.expansions;
    this.parent = parent;
  }

  /** Create a parser reading the given entity replacement text */
  private XmlParser nestedParser(String text) throws PrironoException
  {
    // entityText keeps the very String object from the entity map. readEntity compares against it
    // with == along the parent chain, so '<!ENTITY a "&a;">' fails when &a; is read inside its own
    // text.
    XmlParser p = new XmlParser(this, new StringSource(text));
    p.entityText = text;
    return p;
  }

  private void initEntities()
  {
    // The map is created on first use. Predefined entities are added before any DTD is read, so a
    // DTD entity of the same name replaces one of them.
    if (this.entities==null) { this.entities = new HashMap(XmlEntities.PREDEFINED.size()); }
    this.entities.putAll(XmlEntities.PREDEFINED);
  }

  /** Parse an internal DTD fragment */
  private void parseDtdFragment(SourceLocation tag, final boolean endIsEof) throws PrironoException
  {
    for (;;)
    {
      // skipSpace(false) stops at '<', so each pass reads one declaration or ends at the first
      // other character. With endIsEof false, input ending inside the subset is an error; with
      // true the loop simply ends at end of input.
      skipSpace(false);

      if (!endIsEof) { checkTerminated(tag, "Internal DTD fragment"); }
      if (this.current!='<') { break; }
      SourceLocation entityTag = this.location;
      this.advance();
      this.expect("<", '!');
      if (this.current=='-')
      {
        parseComment(entityTag);
      } else {
        String dName = readName();
        if (!dName.equals("ENTITY")) { throw new PrironoException(entityTag, "<!"+dName+"...> is not supported."); }
        String entityName = readName();
        // A quoted value is read in mode 12: character references are expanded now, while entity
        // references stay literal and are expanded where the entity is used.
        Object entity = (this.current=='\'' || this.current=='\"') ? this.readAttributeValue(12) : this.readExternalEntity();
        this.entities.put(entityName, entity);
        expect("<!ENTITY...", '>');
      }
    }
  }

  private void setLocation(SourceLocation tag)
  {
    location = tag;
    File file = tag.getFile();
    if (file!=null)
    {
      baseDirectory = file.getParentFile();
      // A file with no parent directory falls back to the current directory; a location without a
      // file leaves baseDirectory unchanged.
      if (baseDirectory==null) { baseDirectory = FileUtil.CURRENT_DIRECTORY; }
    }
  }

  private XmlNode readRootElement() throws PrironoException
  {
    XmlDocument doc = parseDocument();
    // The document must yield exactly one top-level element. The error points to the first item
    // when it has a location.
    if (doc.children.size()!=1)
    {
      // Defaults to the parser's own position, which is the end of input once parsing is done.
      Locatable where = location;
      if ((doc.children.size()>0)&&(doc.children.get(0) instanceof Locatable))
      {
        where = (Locatable)doc.children.get(0);
      }
      throw new PrironoException(where,"XML file has "+doc.children.size()+" elements");
    }

    return (XmlNode)doc.children.get(0);
  }

  private XmlDocument parseDocument() throws PrironoException
  {
    // The XmlDocument gathers DOCTYPE and declaration data, while content gathers top-level items
    // that become its children.
    XmlDocument dtd = new XmlDocument();
    ContentBuilder content = new ContentBuilder(this);
    // Entities must be ready before parsing, since DOCTYPE definitions and every reference use the
    // map.
    initEntities();
    expectEnd(dtd, content);
    dtd.children = content.toList();

    return dtd;
  }

  /** True token characters include numbers */
  private static boolean isNameChar(char c)
  {
    // Accepts letters, marks, digits and letter numbers, and among punctuation only '-', '_', ':'
    // and '.'. 'xml:lang-2' is one name, while an en dash, though dash punctuation, ends it.
    switch (Character.getType(c))
    {
      case Character.LOWERCASE_LETTER :
      case Character.MODIFIER_LETTER :
      case Character.OTHER_LETTER :
      case Character.TITLECASE_LETTER :
      case Character.UPPERCASE_LETTER :
      case Character.NON_SPACING_MARK :
      case Character.ENCLOSING_MARK :
      case Character.DECIMAL_DIGIT_NUMBER :
      case Character.LETTER_NUMBER :
      case Character.COMBINING_SPACING_MARK :
        return true;
      case Character.DASH_PUNCTUATION :
        return (c=='-');
      case Character.CONNECTOR_PUNCTUATION :
        return (c=='_');
      case Character.OTHER_PUNCTUATION :
        return ((c==':')||(c=='.'));
      default :
        return false;
    }
  }

  private void expectEnd(XmlDocument document, ContentBuilder content) throws PrironoException
  {
    // Reads content at this level. Any end tag returned here has no start tag at this level and is
    // an error, naming the innermost unclosed element when lenient parsing recorded one. Used for
    // the document and for entity replacement text.
    String name = parseContent(document, content);
    if (name!=null)
    {
      if (unclosedElement!=null) {
        throw new PrironoException(location, "Expected </"+unclosedElement+">, not </"+name+'>');
      }
      throw new PrironoException(location, "Expected EOF, not </"+name+'>');
    }

  }

  private Object readEntity() throws PrironoException
  {
    // Called after '&'; reads the name and its closing ';', then looks the name up.
    String name = readName();
    this.expect("&"+name, ';');
    Object entity = this.entities.get(name);
    if (entity == null) { throw new PrironoException(location, "Unknown entity reference &"+name+";"); }
    // Only string entities are checked and counted. The recursion test walks the parent chain, and
    // the counter shared with nested parsers limits expansions to 64000 per document. Character
    // entities skip both.
    if (entity instanceof String)
    {
      for (XmlParser p = this; p != null; p = p.parent)
      {
        if (p.entityText == entity) { throw new PrironoException(location, "Recursive entity reference &"+name+";"); }
      }
      if (++expansions[0] > MAX_ENTITY_EXPANSIONS) { throw new PrironoException(location, "Too many entity references expanded at &"+name+";"); }
    }
    return entity;
  }

  private ExternalEntity readExternalEntity() throws PrironoException
  {
    // Any external identifier in a DOCTYPE, and any unquoted ENTITY value, ends parsing with this
    // error.
    throw new PrironoException(location, "External entities are not supported");
  }

  private void expect(String context, char c) throws PrironoException
  {
    // Consumes exactly one character without skipping whitespace; context names the construct in
    // the error message.
    char nc = this.advance();
    if (nc!=c) { throw new PrironoException(this, "Expected '"+c+"' after "+context); }
  }

  /** Return true if the string is non-empty and consists only of letters, digits and .:+-_~ */
  static final boolean isNmToken(String s)
  {
    if (s.length()==0) { return false; }
    for (int i = 0; i<s.length(); i++)
    {
      char c = s.charAt(i);
      // 'a.b' passes; 'a b' fails at the space.
      if (!Character.isLetterOrDigit(c) && (".:+-_~".indexOf(c)<0)) { return false; }
    }
    return true;
  }

  public static XmlNode parse(SourceLocation src, CharSource stream) throws PrironoException
  {
    return parse(src, stream, false);
  }

  public static XmlNode parse(SourceLocation src, CharSource stream, boolean keepComments) throws PrironoException
  {
    // keepComments must be set before readRootElement, which reads the whole input.
    XmlParser p = new XmlParser(src, stream); p.keepComments=keepComments; return p.readRootElement();
  }



  /** True if the character can start a token */
  private static boolean isNameStart(char c)
  {
    // Digits, '-' and '.' may follow the first character of a name but cannot start it.
    return Character.isLetter(c)||c=='_'||c==':';
  }

  private void checkTerminated(SourceLocation tag, String context) throws PrironoException
  {
    if (this.current=='\ufffe')
    {
      // The error is placed at the construct's start rather than at the end of input.
      throw new PrironoException(tag, context+" does not termintate until EOF");
    }
  }

  public static XmlNode parse(String xml) throws PrironoException
  {
    // Plain strings get the shared UNSPECIFIED_STREAM location.
    return parse(XmlParser.UNSPECIFIED_STREAM, new StringSource(xml));
  }
}
