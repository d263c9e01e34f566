/*
 * An immutable position made of a FileTag and an offset starting at 1, described through the tag.
 * Moving returns a new instance, so a location handed out earlier keeps its value. When it serves
 * as an AbstractCharReader's location, next is called once per new line, so the offset counts
 * lines.
 */
package prirono.util;

import java.io.File;

public final class OffsetLocation extends SourceLocation {
   public final FileTag source;
   private final int offset;

   private OffsetLocation(FileTag source, int offset) {
      this.source = source;
      this.offset = offset;
   }

   public OffsetLocation(FileTag source) {
      this.source = source;
      this.offset = 1;
   }

   public final OffsetLocation withOffset(int delta) {
      // A zero delta returns this same instance.
      return delta != 0?new OffsetLocation(this.source, this.offset + delta):this;
   }

   @Override
   public SourceLocation advance(int numchars) {
      return this.withOffset(numchars);
   }

   @Override
   public final String describe() {
      return this.source.tagWithIndex(this.offset);
   }

   @Override
   public SourceLocation next() {
      return this.increment();
   }

   @Override
   public File getFile() {
      return this.source.file;
   }

   public final OffsetLocation increment() {
      return new OffsetLocation(this.source, this.offset + 1);
   }

   public OffsetLocation(String fileName) {
      this(new FileTag(fileName));
   }
}
