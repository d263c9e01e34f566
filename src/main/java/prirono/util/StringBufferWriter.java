/*
 * A TextAppender that collects everything into a public StringBuffer, whose content toString
 * returns and appendTo copies into another appender.
 */
package prirono.util;

public final class StringBufferWriter extends TextAppender implements StringWritable {
   public final StringBuffer buffer = new StringBuffer();

   @Override
   public TextAppender appendChar(char c) {
      this.buffer.append(c);
      return this;
   }

   @Override
   public TextAppender appendNullable(String s) {
      // StringBuffer.append writes "null" for a null string, and appendObject does the same for a
      // null object.
      this.buffer.append(s);
      return this;
   }

   @Override
   public TextAppender appendInt(int i) {
      this.buffer.append(i);
      return this;
   }

   @Override
   public String toString() {
      return this.buffer.toString();
   }

   @Override
   protected TextAppender appendString(String str) {
      this.buffer.append(str);
      return this;
   }

   @Override
   public TextAppender appendLong(long val) {
      this.buffer.append(val);
      return this;
   }

   @Override
   public TextAppender appendObject(Object obj) {
      this.buffer.append(obj);
      return this;
   }

   @Override
   public TextAppender appendTo(TextAppender target) {
      return target.appendNullable(this.buffer.toString());
   }

   @Override
   public TextAppender appendCodePoint(int codePoint) {
      // Supplementary code points are added as a surrogate pair.
      this.buffer.appendCodePoint(codePoint);
      return this;
   }
}
