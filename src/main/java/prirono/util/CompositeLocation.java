/*
 * Joins two source locations into one, described as "first -> second", with the second preferred
 * when a file is asked for.
 */
package prirono.util;

import java.io.File;

public final class CompositeLocation extends SourceLocation {
   public final SourceLocation first;
   public final SourceLocation second;

   @Override
   public File getFile() {
      File ret = this.second.getFile();
      if(ret == null) {
         ret = this.first.getFile();
      }

      return ret;
   }

   /**
    * Returns second when first is null (possibly null itself), first when second is null, and a
    * new composite only when both are present.
    */
   public static SourceLocation combine(SourceLocation first, SourceLocation second) {
      if(first != null) {
         if(second == null) {
            second = first;
         } else {
            second = new CompositeLocation(first, second);
         }
      }

      return second;
   }

   public CompositeLocation(SourceLocation first, SourceLocation second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public String describe() {
      return this.first.describe() + " -> " + this.second.describe();
   }
}
