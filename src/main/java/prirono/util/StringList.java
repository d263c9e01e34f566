/*
 * A growable array of strings with add, indexed get, count and clear. The array grows by half its
 * length, to at least 4, and only when full.
 */
package prirono.util;

public final class StringList implements StringCollection {
   private int size;
   private String[] items;

   private void grow() {
      if(this.size == this.items.length) {
         // E.g. capacity 64 grows to 96, and capacities 0 or 1 grow to 4, since length * 3 / 2
         // would give 0 or 1.
         int newSize = Math.max(this.items.length * 3 / 2, 4);
         String[] newItems = new String[newSize];
         System.arraycopy(this.items, 0, newItems, 0, this.size);
         this.items = newItems;
      }

   }

   public void add(String s) {
      this.grow();
      this.items[this.size++] = s;
   }

   public void clear() {
      // Slots are nulled so cleared strings are not kept reachable.
      for(int i = 0; i < this.size; ++i) {
         this.items[i] = null;
      }

      this.size = 0;
   }

   public StringList(int initialCapacity) {
      this.size = 0;
      if(initialCapacity != 0) {
         this.items = new String[initialCapacity];
      } else {
         this.items = ByteArrays.EMPTY_STRINGS;
      }

   }

   @Override
   public String toString() {
      return StringUtil.joinObjectsDefault(this.items, 0, this.size);
   }

   public int count() {
      return this.size;
   }

   public StringList() {
      this(64);
   }

   /**
    * Only the array bound is checked, so an index between count and capacity returns null.
    */
   public String get(int index) {
      return this.items[index];
   }

   public boolean isEmpty() {
      return this.size == 0;
   }
}
