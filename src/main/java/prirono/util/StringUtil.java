package prirono.util;

import java.io.UnsupportedEncodingException;

import prirono.ErrorReporter;
import prirono.collect.StringPool;
import prirono.collect.util.CircularArrayList;
import prirono.collect.util.IMapIterator;
import prirono.collect.util.MapCollection;

/** Miscellaneous string helper methods. */
public final class StringUtil extends CodePointSupport {
  public static String joinCollection(CircularArrayList collection, char delimiter) {
    if (collection != null) {
      TextBuilder sb = new TextBuilder();
      sb.put('{');
      for (int i = 0; i < collection.size(); i++) {
        if (i != 0) {
          sb.put(delimiter);
        }
        sb.appendObject(collection.get(i));
      }
      sb.put('}');
      return sb.toString();
    }
    return "" + "(null)";
  }
  
  /** Joins a list into text. */
  public static String joinCollectionDefault(CircularArrayList collection) {
    return joinCollection(collection, ',');
  }
  
  /**
   * Counts the pieces in a first pass so the result array has its exact size, then fills it in a
   * second pass with the same scan. With keepEmpty "a,,b" gives {"a","","b"} and without it
   * {"a","b"}. An empty string gives one empty piece with keepEmpty and none without.
   */
  public static String[] split(String string, char delimiter, boolean keepEmpty) {
    int offset = 0;
    int length = string.length();
    int count = 0;
    // The loop runs while offset is at most length, so a trailing delimiter still yields a final
    // empty piece when keepEmpty is set. Setting offset past the last index ends the loop.
    while (offset <= length) {
      int tmpOne = string.indexOf(delimiter, offset);
      if (tmpOne < 0) {
        tmpOne = length;
      }
      if (keepEmpty || (tmpOne > offset)) {
        count++;
      }
      offset = tmpOne + 1;
    }
    String[] list = new String[count];
    int index = 0;
    offset = 0;
    while (offset <= length) {
      int tmpOne = string.indexOf(delimiter, offset);
      if (tmpOne < 0) {
        tmpOne = length;
      }
      if (keepEmpty || (tmpOne > offset)) {
        list[index++] = string.substring(offset, tmpOne);
      }
      offset = tmpOne + 1;
    }
    return list;
  }
  
  
  public static String capitalize(String string) {
    if (string.length() == 0) {
      return string;
    }
    // Only the first char is upper-cased; the rest goes through lowerCase, so "hELLO" becomes
    // "Hello".
    return Character.toUpperCase(string.charAt(0)) + lowerCase(string.substring(1));
  }
    
  public static String formatLong(long number) {
    return groupLong(number, '\'');
  }

  public static String groupIntQuoted(int number) {
    return groupInt(number, '\'');
  }

  public static final char[] HEX_DIGITS = {
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
    'E', 'F'
  };

  public static final String CHARSET_UTF8 = StringPool.get("UTF8");

  public static final String CHARSET_LATIN1 = StringPool.get("ISO-8859-1");

  public static String toHex(byte[] bytes) {
    char[] res = new char[bytes.length * 2];

    for (int i = 0; i < bytes.length; i++) {
      // Masking makes negative bytes 128..255, so byte -1 becomes "FF" rather than an index error.
      int b = bytes[i] & 0xff;
      res[i * 2] = HEX_DIGITS[b / 16];
      res[i * 2 + 1] = HEX_DIGITS[b % 16];
      }
      return new String(res);
  }

  public static String quote(String stringIn) {
    return quoteEscaped('"', stringIn, true);
  }

  public static String quoteChar(char chr) {
    return quoteEscaped('\'', String.valueOf(chr), true);
  }

  private static String quoteEscaped(char quoteChar, String stringIn, boolean escapeUnicode) {
    TextBuilder sb = new TextBuilder();
    sb.put(quoteChar);
    for (int i = 0; i < stringIn.length(); i++) {
      char chr = stringIn.charAt(i);
      if (chr == '\t') {
        sb.appendNullable("\\t");
      } else if (chr == '\n') {
        sb.appendNullable("\\n");
      } else if (chr == '\r') {
        sb.appendNullable("\\r");
      } else if (chr == quoteChar || chr == '\\') {
        sb.put('\\').put(chr);
      } else if ((escapeUnicode && chr >= 127) || (! isPrintable(chr))) {
        // A printable supplementary code point is written whole, and i++ skips its low surrogate.
        if (escapeUnicode == false && Character.isHighSurrogate(chr)) {
          int codePoint = stringIn.codePointAt(i);
          if (isPrintable(codePoint)) {
            sb.putCodePoint(codePoint);
            i++;
            continue;
          }
        }
        sb.appendNullable("\\u");
        for (int digit = 12; digit >= 0; digit -= 4) {
          sb.put(Character.forDigit((chr>>digit) & 15, 16));
        }
      } else {
        sb.put(chr);
      }
    }
    sb.put(quoteChar);
    return sb.toString();
  }

  /** Guesses the charset of the given bytes: UTF8, Cp1252 or 8859_1 */
  public static String detectCharset(byte[] bytes, int offset, int length) {
    int multiByteBytes = 0;
    int totalBytes = 0;
    int index= offset;
    // Checks UTF-8 structure: each lead byte sets how many continuation bytes (0x80..0xBF) must
    // follow. Pure ASCII, and length 0, count as UTF8.
    while (totalBytes < length) {
      if (index >= bytes.length) {
        // Wraps around to the start of the array
        index= 0;
      }
      int ord= bytes[index] & 0xff;
      if (ord < 0x80) { //0x0xxxxxxx is ascii, and may not appear in multibyte encodings
        if (multiByteBytes != 0) {
          // Invalid character in UTF8
          break;
        }
      } else if (ord < 0xC0) { //0x10xxxxxx is not used as first byte in UTF8
        if (multiByteBytes == 0) {
          // Invalid start character in UTF8
          break;
        } else {
          multiByteBytes--;
        }
      } else if (ord < 0xE0) {
        if (multiByteBytes != 0) {
          // Invalid character in UTF8
          break;
        }
        multiByteBytes= 1; //0x110xxxxx is first character in 2-byte
      } else if (ord < 0xF0) {
        if (multiByteBytes != 0) {
          // Invalid character in UTF8
          break;
        }
        multiByteBytes= 2; //0x1110xxxx is first character in 3-byte
      } else if (ord < 0xF5) {
        if (multiByteBytes != 0) {
          // Invalid character in UTF8
          break;
        }
        multiByteBytes= 3; //0x11110xxx is first character in 4-byte
      } else {
        // Invalid character in UTF8
        break;
      }
      totalBytes++;
      index++;
    }
    // Input ending inside a multi-byte sequence is not treated as UTF8.
    if (totalBytes == length && multiByteBytes == 0) {
      //Reached the end on a valid character
      return "UTF8";
    } else {
      // Looks not like UTF8, but likely single byte charset. 
      // See if any byte is in 0x80..0x9F, which are printable in win1252 but control characters in 8859_1.
      index= offset;
      for (int i = 0; i < length; i++) {
        if (index >= bytes.length) {
          // Wraps around to the start of the array
          index= 0;
        }
        if (bytes[index] < -96) { // signed bytes below -96 are 0x80..0x9F
          return "Cp1252";
        }
        index++;
      }
      return "8859_1";
    }
  }
  
  /** Whether a character can be output as-is */
  public static boolean isPrintable(int codePoint) {
    // Rejects controls, DEL, the C1 range and 0xA0 itself; negative values are rejected too.
    if (codePoint <= 0xa0) {
      // Up to 0xA0 only printable ASCII characters (including space) are okay
      return codePoint >= 32 && codePoint < 127;
    }
    // Setting the low four bits maps exactly U+FFF0..U+FFFF onto 0xFFFF.
    if ((codePoint | 0x0F) == 0xFFFF) {
      // U+FFF0..U+FFFF (specials and noncharacters)
      return false;
    }
    int type = 1 << Character.getType(codePoint);
    if (type == (1 << Character.PRIVATE_USE)) {
      // Code from private use area of unicode is only okay below 0xF000
      return codePoint < 0xF000;
    }
    // Whether the character is NOT one of the following classes
    return (type & 0xDF001) == 0;
  }

  public static String groupInt(int number, char delimiter) {
    String numberText = Integer.toString(number);
    // Values with at most three digits need no delimiter and skip the builder.
    if (number <= -1000 || number >= 1000) {
      return groupDigits(numberText, delimiter);
    }
    return numberText;
  }

  public static String groupLong(long number, char delimiter) {
    String numberText = Long.toString(number);
    if (number <= -1000 || number >= 1000) {
      return groupDigits(numberText, delimiter);
    }
    return numberText;
  }

  // Inserts the delimiter between groups of three digits, counted from the right.
  static String groupDigits(String numberText, char delimiter) {
    TextBuilder buf = new TextBuilder(numberText.length() * 4 / 3 + 1);
    // The sign is copied first so it never counts as a digit when groups are measured.
    if (numberText.startsWith("-")) {
      buf.put('-');
      numberText = numberText.substring(1);
    }
    int n = numberText.length();
    if (n > 3) {
      // The first group takes the leftover digits: for "1234567" n is 7, so posi starts at 1 and
      // the result is 1'234'567.
      int posi = (n - 1) % 3 + 1; //End of the first group
      int previous = 0;
      while (posi <= n) {
        if (previous != 0) {
          // first iteration =0
          buf.put(delimiter);
        }
        buf.appendRange(numberText, previous, posi);
        previous = posi;
        posi += 3;
      }
    } else {
      buf.appendNullable(numberText);
    }
    String result = buf.toString();
    return result;
  }

  /** Replaces every occurrence of search in text; returns null for null text */
  public static String replaceAll(String text, String search, String replacement) {
    int from = 0;
    if (text != null) {
      TextBuilder buf = new TextBuilder(text.length());
      int searchLength = search.length();
      int copied = 0;
      while (true) {
        int pos = text.indexOf(search, from);
        // When nothing matched, copied stays 0 and the same text instance is returned.
        if (pos == -1) {
          if (copied != 0) {
            buf.appendRange(text, copied, text.length());
            text = buf.toString();
          }
          return text;
        }
        buf.appendRange(text, copied, pos);
        buf.appendNullable(replacement);
        // Searching resumes after the match, so replacement text is never searched again.
        from = pos + searchLength;
        copied = from;
      }
    }
    return null;
  }

  public static String formatMapLines(MapCollection map, boolean multiplelines) {
    return formatMap(map, multiplelines ? "\n" : ", ");
  }


  /** Formats the map as key=value pairs joined by the separator */
  public static String formatMap(MapCollection map, String separator) {
    IMapIterator iterator = map.entryIterator();
    TextBuilder text = new TextBuilder();
    while (iterator.advance()) {
      Object key = iterator.key();
      Object value = iterator.value();
      boolean hasNext = iterator.hasNext();
      text.appendObject(key).appendChar('=').appendObject(value);
      if (hasNext) {
        text.appendNullable(separator);
      }
    }
    return text.toString();
  }

  /** Joins a range of objects in braces, separated by the delimiter */
  public static String joinObjects(Object[] objects, int offset, int length, char delimiter) {
    if (objects != null) {
      TextBuilder buf = new TextBuilder();
      int end = offset + length;
      buf.put('{');
      for (int i = offset; i < end; i++) {
        if (i != offset) {
          buf.put(delimiter);
        }
        buf.appendObject(objects[i]);
      }
      buf.put('}');
      return buf.toString();
    }
    return "" + "(null)";
  }

  public static String joinObjectsDefault(Object[] objects, int offset, int length) {
    return joinObjects(objects, offset, length, ',');
  }

  public static String formatArray(Object[] objects) {
    if (objects == null) {
      return "" + "(null)";
    }
    return joinObjectsDefault(objects, 0, objects.length);
  }

  /** Formats a range of bytes as hex values in braces, separated by commas */
  public static String formatBytes(byte[] bytes, int offset, int length) {
    if (bytes != null) {
      // Each byte takes at most two hex digits plus a comma, and the braces add two.
      TextBuilder buf = new TextBuilder(length * 3 + 2);
      int end = offset + length;
      buf.put('{');
      for (int i = offset; i < end; i++) {
        if (i != offset) {
          buf.put(',');
        }
        // Hex digits are lowercase with no zero padding, so bytes 5 and -1 appear as "5" and "ff".
        buf.appendNullable(Integer.toHexString(bytes[i] & 0xff));
      }
      buf.put('}');
      return buf.toString();
    }
    return "" + "(null)";
  }

  /** Decodes the bytes as ISO-8859-1, falling back to the platform charset */
  public static String fromLatin1(byte[] bytes, int offset, int length) {
    String result;
    try {
      result = new String(bytes, offset, length, CHARSET_LATIN1);
    } catch (UnsupportedEncodingException e) {
      ErrorReporter.report(e, "Cannot convert string from " + CHARSET_LATIN1, 5, "StringMisc");
      // Decodes with the platform default charset when Latin-1 is unavailable.
      result = new String(bytes, offset, length);
    }
    return result;
  }


  /** Joins strings separated by the delimiter, with no quoting.
  * @param objects The list of strings to concatenate
  * @return the resulting text
  */
  public static String joinStrings(String[] objects, char delimiter) {
    if (objects.length == 0) {
      return "" + "";
    }
    // Returns the element itself, not a copy.
    if (objects.length == 1) {
      // Avoid copying if only one string
      return objects[0];
    }
    // The buffer is sized exactly: one delimiter between each pair of strings plus all their
    // lengths.
    int size = (objects.length - 1); // Number of separator charcters
    for (int i = 0; i < objects.length; i++) {
      size += objects[i].length();
    }
    char[] buf = new char[size];
    int pos = 0;
    for (int i = 0; i < objects.length; i++) {
      if (i != 0) {
        buf[pos++] = delimiter;
      }
      int len = objects[i].length();
      objects[i].getChars(0, len, buf, pos);
      pos += len;
    }
    return new String(buf);
  }

  /** Returns the string up to first newline */
  public static String firstLine(String thisObject) {
    if (thisObject == null) {
      return null;
    }
    // Only '\n' ends the line, so a preceding '\r' stays in the result.
    int pos = thisObject.indexOf('\n');
    if (pos >= 0) {
      return thisObject.substring(0, pos);
    }
    return thisObject;
  }


  public static boolean isAscii(String text) {
    boolean is_ascii = false;
    for (int idx = 0; idx < text.length(); idx++) {
      // Any char above 127 makes the text non-ASCII; an empty string counts as ASCII.
      if (text.charAt(idx) > 127) {
        return is_ascii;
      }
    }
    return !is_ascii != is_ascii;
  }


  /** Make long values human readable (10000 => 10 k, 20000000 => 20 M, 1500 => 1'500) */
  public static String humanReadable(long n) {
    int counter = 0; //Number of thousands groups removed
    // Only exact multiples of 1000 are shortened, and only while at least five digits remain.
    // 1000000 becomes "1'000 k", not "1 M".
    while ((n >= 10L*1000 || n <= -10L*1000 ) && (n % 1000) == 0) {
      //Divide while the number has at least five digits and ends in 000
      n = n / 1000;
      counter++;
    }
    String result = formatLong(n);
    if (counter > 0) {
      // The counter indexes the suffix string: 1 gives k, 2 gives M. A long allows at most six
      // divisions, so the index stays in range.
      result = result + " " + ".kMGTPEZY".charAt(counter);
    }
    return result;
  }

}
