package prirono.util;

/** Common abstraction for appending text. */
public abstract class TextAppender {
  
  /** Appends the text verbatim. */
  protected abstract TextAppender appendString(String text);
  
  /** Appends one character */
  public abstract TextAppender appendChar(char text);

  /** Same as appendChar. */
  public TextAppender append(char text) {
    return appendChar(text);
  }

  /** Same as appendObject. */
  public TextAppender append(Object toWrite) {
    return appendObject(toWrite);
  }

  public final TextAppender appendFormattable(Formattable text) {
    if (text == null) {
      return appendString("" + "(null)");
    }
    text.formatTo(this);
    return this;
  }
  
  public TextAppender appendRange(String text, int offset, int length) {
    // The third argument is used as an exclusive end index, as the StringUtil callers pass it.
    return appendString(text.substring(offset, length));
  }

  /** Appends a Formattable through its own formatting, anything else as String.valueOf */
  public TextAppender appendObject(Object toWrite) {
    // Formattable objects write themselves, so nested output stays on this appender.
    if (toWrite instanceof Formattable) {
      return appendFormattable((Formattable)toWrite);
    }
    return appendString(String.valueOf(toWrite));
  }

  /** Write a string that may be null, which is avoided by a default string */
  public TextAppender appendNullable(String text) {
    return appendString(text == null ? "" + "(null)": text);
  }

  /** Write the specified amount of the same character */
  public TextAppender appendRepeated(char chr, int count) {
    reserve(count); // Optional optimization
    for (int i = 0; i < count; i++) {
      appendChar(chr);
    }
    return this;
  }

  /** Appends a range of a char array */
  public TextAppender appendChars(char[] chars, int offset, int length) {
    return appendString(new String(chars, offset, length));
  }

  /** Method to a write an int */
  public TextAppender appendInt(int value) {
    return appendString(String.valueOf(value));
  }

  /** Method to a write a (complete) long */
  public TextAppender appendLong(long value) {
    int intValue = (int)value;
    // Values that fit in an int go through appendInt, so subclasses overriding appendInt handle
    // them as well.
    if (value == intValue) {
      return appendInt(intValue);
    }
    return appendString(String.valueOf(value));
  }

  /** Optional hook to reserve room for the given number of characters; does nothing by default */
  protected void reserve(int resrveCount) {  }

  /** Method to a write a (complete) codepoint */
  public TextAppender appendCodePoint(int codePoint) {
    // BMP values are written as one char; larger code points go through fromCodePoint.
    if (codePoint <= Character.MAX_VALUE) {
      appendChar((char)codePoint);
    }
    else {
      appendString(CodePointSupport.fromCodePoint(codePoint));
    }
    return this;
  }

}
