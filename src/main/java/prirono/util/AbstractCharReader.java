/*
 * Reads characters one at a time from a CharSource with one character of lookahead, tracking the
 * line through its SourceLocation and the column so each consumed character can be described in
 * error messages. The constructor wraps encoded input in a DecodingCharSource and primes the
 * lookahead with one advance. After that, each advance returns the character it consumes and
 * leaves the next one in current. With newline normalization on, CR and CRLF both come out as a
 * single LF.
 */
package prirono.util;

public abstract class AbstractCharReader implements Locatable {
   /**
    * Column of the last consumed character: -1 until the constructor's first advance, 0 after it,
    * and 1 once the first real character has been consumed.
    */
   private int column;
   /**
    * Last raw character read before normalization, kept so the LF of a CRLF pair can be dropped.
    */
   private char lastRaw;
   protected char current;
   private char previous;
   public SourceLocation location;
   private final boolean normalizeNewlines;
   protected CharSource source;

   // '\ufffe' marks the end of the input
   public final char advance() throws PrironoException {
      if(this.current == '\ufffe') {
         this.previous = this.current;
      } else {
         // The character being consumed starts a new line when the one before it was LF, or a CR
         // not followed by LF. For "a\nb", consuming b moves the location to the next line and
         // resets the column to 1.
         if(this.previous == 13 && this.current != 10 || this.previous == 10) {
            if(this.location != null) {
               this.location = this.location.next();
            }

            this.column = 1;
         } else {
            ++this.column;
         }

         this.previous = this.current;
         this.current = 0;
         if(this.source.atEnd()) {
            this.current = '\ufffe';
         } else {
            try {
               char ec = this.source.read();
               if(this.normalizeNewlines) {
                  // An LF right after a raw CR is the second half of CRLF, so it is skipped and
                  // the following character is read instead; the CR itself has already been turned
                  // into LF.
                  if(ec == 10 && this.lastRaw == 13) {
                     ec = this.source.read();
                  }

                  this.lastRaw = ec;
                  if(ec == 13) {
                     ec = 10;
                  }
               }

               this.current = ec;
            } catch (BufferException eof) {
               this.current = '\ufffe';
            } catch (PrironoException ex) {
               if(this.previous == 13 && this.current != 10 || this.previous == 10) {
                  if(this.location != null) {
                     this.location = this.location.next();
                  }

                  this.column = 1;
               } else {
                  ++this.column;
               }

               ex.withLocation(this);
               throw ex;
            }
         }
      }

      return this.previous;
   }

   @Override
   public final String describe() {
      String ret;
      if(this.column < 0) {
         ret = "at start of " + this.location.describe();
      } else {
         TextBuilder d = new TextBuilder();
         // current is 0 only while advance is between consuming and reading, so a description made
         // from inside a read leaves out the character.
         if(this.current != 0) {
            if(this.previous == '\ufffe') {
               d.appendNullable("<EOF>");
            } else {
               d.appendNullable(StringUtil.quoteChar(this.previous));
            }

            d.appendNullable(" at ");
         }

         d.appendNullable(this.location.describe());
         d.putChar(':').putInt(this.column);
         ret = d.toString();
      }

      return ret;
   }

   protected AbstractCharReader(SourceLocation base, CharSource file, boolean normalizeNewlines) throws PrironoException {
      this.column = -1;
      this.previous = '\ufffe';
      this.location = base;
      this.normalizeNewlines = normalizeNewlines;
      if(file instanceof EncodedInput) {
         this.source = new DecodingCharSource(this, (EncodedInput)file);
      } else {
         this.source = file;
      }

      this.advance();
   }

   @Override
   public final SourceLocation getLocation() {
      return this.location;
   }
}
