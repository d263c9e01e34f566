/*
 * Walks the nodes of a LocatorHeap in array order rather than key order, reading the heap's array
 * and size through its package-level helpers. index is the zero-based position of the node last
 * returned by next, kept in heap slot index + 1 because slot 0 is unused. started stays true until
 * the first call to next.
 */
package prirono.util;

import prirono.collect.util.OrderedIterator;

public final class LocatorHeapIterator implements OrderedIterator {
   final LocatorHeap heap;
   boolean started;
   ListNode current;
   int index;

   @Override
   public int size() {
      return LocatorHeap.sizeOf(this.heap);
   }

   public LocatorHeapIterator(LocatorHeap h) {
      this.heap = h;
      this.started = true;
      this.current = null;
      this.index = 0;
   }

   // heap slots start at index 1
   @Override
   public Object current() {
      Object ret;
      if(this.started) {
         ret = this.current;
      } else {
         this.started = true;
         this.current = LocatorHeap.heapArray(this.heap)[this.index + 1];
         this.heap.remove(this.current);
         ret = this.current;
      }

      return ret;
   }

   @Override
   public Object next() {
      ListNode ret;
      if(this.started) {
         this.started = false;
         this.current = null;
         ret = LocatorHeap.heapArray(this.heap)[this.index + 1];
      } else {
         ret = LocatorHeap.heapArray(this.heap)[++this.index + 1];
      }

      return ret;
   }

   @Override
   public boolean hasNext() {
      boolean ret = true;
      if(this.started) {
         // Before the first next there is a node only if the heap is non-empty; after that,
         // another node exists while index + 1 is below size.
         if(this.index >= LocatorHeap.sizeOf(this.heap)) {
            ret = false;
         }
      } else if(this.index + 1 >= LocatorHeap.sizeOf(this.heap)) {
         ret = false;
      }

      return ret;
   }
}
