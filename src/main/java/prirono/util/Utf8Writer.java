/*
 * A TextAppender that encodes text as UTF-8 into an OctoBuffer. Strings go through the buffer's
 * writeUtf8, single characters and code points through encodeUtf8, and find drains the bytes into
 * a ByteSink.
 */
package prirono.util;

public final class Utf8Writer extends TextAppender implements ByteWritable {
   public final OctoBuffer buffer;

   @Override
   protected TextAppender appendString(String str) {
      this.buffer.writeUtf8(str);
      return this;
   }

   @Override
   public TextAppender appendCodePoint(int codePoint) {
      encodeUtf8(this.buffer, codePoint);
      return this;
   }

   @Override
   public TextAppender appendChar(char c) {
      // ASCII is written directly as a single byte.
      if(c < 128) {
         this.buffer.writeByte(c);
      } else {
         encodeUtf8(this.buffer, c);
      }

      return this;
   }

   public Utf8Writer(OctoBuffer buffer) {
      this.buffer = buffer;
   }

   @Override
   public int find(ByteSink sink) {
      return this.buffer.drainTo(sink);
   }

   @Override
   protected void reserve(int additionalBytes) {
      this.buffer.ensureCapacity(additionalBytes);
   }

   @Override
   public String toString() {
      return this.buffer.contentAsString();
   }

   public static void encodeUtf8(OctoBuffer sink, int codePoint) {
      // Writes one to four bytes by range: up to 127, up to 2047, up to 0xFFFF, and above. E.g.
      // U+00E9 (233) gives 233>>6 + 192 = 195, then 233 & 63 | 128 = 169; U+20AC gives 226, 130,
      // 172.
      if(codePoint <= 127) {
         sink.writeByte(codePoint);
      } else {
         if(codePoint <= 2047) {
            sink.writeByte((codePoint >> 6) + 192);
         } else {
            if(codePoint <= '\uffff') {
               sink.writeByte((codePoint >> 12) + 224);
            } else {
               sink.writeByte((codePoint >> 18) + 240);
               sink.writeByte(codePoint >> 12 & 63 | 128);
            }

            sink.writeByte(codePoint >> 6 & 63 | 128);
         }

         sink.writeByte(codePoint & 63 | 128);
      }

   }
}
