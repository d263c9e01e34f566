/*
 * Base location type. By default moves return this same object and no file is known, so subclasses
 * without positions can ignore advance and next; toString shows describe.
 */
package prirono.util;

import java.io.File;

public abstract class SourceLocation implements Locatable {
   public SourceLocation advance(int numchars) {
      return this;
   }

   @Override
   public final String toString() {
      return this.describe();
   }

   public SourceLocation next() {
      return this.advance(1);
   }

   public File getFile() {
      return null;
   }

   @Override
   public final SourceLocation getLocation() {
      return this;
   }
}
