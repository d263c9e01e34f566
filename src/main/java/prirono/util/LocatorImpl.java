/*
 * A ListNode holding a key, a value, the heap it belongs to and its slot in that heap. LocatorHeap
 * sets the heap and the slot as it adds, moves and removes the node.
 */
package prirono.util;

public final class LocatorImpl implements ListNode {
   private Object heap;
   private Object key;
   private Object value;
   private int index;

   @Override
   public final void setValue(Object v) {
      this.value = v;
   }

   public LocatorImpl(Object key, Object value) {
      // Index -1 marks a node not yet placed in any heap.
      this(key, value, -1);
   }

   LocatorImpl(Object key, Object value, int index) {
      this.key = key;
      this.value = value;
      this.index = index;
   }

   @Override
   public final void setHeap(Object heap) {
      this.heap = heap;
   }

   @Override
   public final String toString() {
      return "LocatorImpl(" + this.key + ", " + this.value + ") in heap " + this.heap + "[" + this.index + "]";
   }

   @Override
   public final int getIndex() {
      return this.index;
   }

   @Override
   public final void setIndex(int index) {
      this.index = index;
   }

   /**
    * Returns the previous key. If the node is in a LocatorHeap, update must follow so the heap
    * order holds.
    */
   @Override
   public final Object replaceKey(Object key) {
      Object ret = this.key;
      this.key = key;
      return ret;
   }

   @Override
   public final Object getKey() {
      return this.key;
   }

   @Override
   public final Object getValue() {
      return this.value;
   }

   @Override
   public final boolean belongsTo(Object h) {
      return this.heap == h;
   }
}
