/*
 * A binary min-heap of ListNode entries ordered by key through the given comparator. Each node
 * records its owning heap and its array slot, so it can be removed or re-sorted in place. Slot 0
 * is unused: the root sits at 1 and the children of slot i at 2i and 2i+1. add, remove, update and
 * swap keep every node's stored index equal to its slot, which validateIndex checks before
 * removing or updating a node.
 */
package prirono.util;

import prirono.collect.util.Collection;
import prirono.collect.util.IIterator;
import prirono.collect.util.LruNodeSink;
import prirono.collect.util.OrderedIterator;

public final class LocatorHeap implements Collection {
   private int size;
   private final LruNodeSink comparator;
   /**
    * Slots 1..size hold the nodes, and the array length stays greater than size after every add or
    * grow.
    */
   private ListNode[] heap;

   public Object peekKey() {
      return this.size > 0?this.heap[1].getKey():null;
   }

   public void remove(ListNode element) {
      int pos = this.validateIndex(element);
      // The last node fills the hole. When the removed node was itself the last one, it is copied
      // onto itself and the following null clears it.
      this.heap[pos] = this.heap[this.size];
      this.heap[pos].setIndex(pos);
      this.heap[this.size] = null;
      element.setHeap((Object)null);
      // Only a node that has actually moved into pos needs re-sorting, since it may be smaller
      // than its new parent or larger than its children.
      if(pos <= --this.size) {
         this.restoreHeap(pos);
      }

   }

   /**
    * Call this after a node's key changes, e.g. through replaceKey, to move the node up or down to
    * its right place.
    */
   public void update(ListNode element) {
      this.restoreHeap(this.validateIndex(element));
   }

   private void restoreHeap(int pos) {
      if(!this.isRoot(pos) && this.comparator.compare(this.heap[pos].getKey(), this.heap[this.parent(pos)].getKey()) < 0) {
         this.swap(pos, this.parent(pos));
         this.siftUp(this.parent(pos));
      } else {
         this.siftDown(pos);
      }

   }

   private void siftDown(int pos) {
      while(true) {
         int l = this.leftChild(pos);
         if(l <= this.size) {
            // l < size means a right child exists; step to it if it is smaller, so the parent is
            // compared with the smaller child.
            if(l < this.size && this.comparator.compare(this.heap[l].getKey(), this.heap[l + 1].getKey()) > 0) {
               ++l;
            }

            if(this.comparator.compare(this.heap[pos].getKey(), this.heap[l].getKey()) > 0) {
               this.swap(pos, l);
               pos = l;
               continue;
            }
         }

         return;
      }
   }

   public ListNode add(ListNode entry) {
      // A node can be in only one heap at a time; belongsTo(null) is true only for a node that is
      // in no heap.
      if(!entry.belongsTo((Object)null)) {
         throw new RuntimeException("Locator already belongs to a heap: " + entry);
      } else {
         entry.setHeap(this);
         // Grow once size reaches the array length so that slot size is valid; the new node has
         // not been stored yet.
         if(++this.size == this.heap.length) {
            this.grow();
         }

         entry.setIndex(this.size);
         this.heap[this.size] = entry;
         this.siftUp(this.size);
         return entry;
      }
   }

   public void grow() {
      int newCap;
      for(newCap = 16; newCap <= this.size; newCap += newCap) {
         ;
      }

      // When called from add, the newest slot is still empty, so one fewer slot is copied. With
      // length 16 and size 16, the capacity doubles from 16 to 32 and slots 1..15 are copied.
      int l = this.size - (this.heap.length == this.size?1:0);
      ListNode[] newTab = new ListNode[newCap];
      System.arraycopy(this.heap, 1, newTab, 1, l);
      this.heap = newTab;
   }

   private int validateIndex(ListNode element) {
      int pos = element.getIndex();
      if(!element.belongsTo(this)) {
         throw new RuntimeException("The locator " + element + " is not from this locator heap " + this);
      } else if(pos > this.size) {
         throw new RuntimeException("Inconsitency in locatorheap at index " + pos + ". Size: " + this.size);
      } else if(this.heap[pos] != element) {
         throw new RuntimeException("Inconsitency in locatorheap at index " + pos + ".\nIs       " + this.heap[pos] + "\nExpected " + element);
      } else {
         return pos;
      }
   }

   private final void swap(int p1, int p2) {
      ListNode temp = this.heap[p1];
      this.heap[p1] = this.heap[p2];
      this.heap[p2] = temp;
      this.heap[p1].setIndex(p1);
      this.heap[p2].setIndex(p2);
   }

   public LocatorHeap(LruNodeSink comparator) {
      this.comparator = comparator;
      this.heap = new ListNode[16];
   }

   public ListNode removeMin() {
      ListNode ret;
      if(this.size == 0) {
         ret = null;
      } else {
         ret = this.heap[1];
         this.remove(this.heap[1]);
      }

      return ret;
   }

   public ListNode peek() {
      return this.size == 0?null:this.heap[1];
   }

   private void siftUp(int pos) {
      while(!this.isRoot(pos) && this.comparator.compare(this.heap[pos].getKey(), this.heap[this.parent(pos)].getKey()) < 0) {
         this.swap(pos, this.parent(pos));
         pos = this.parent(pos);
      }

   }

   public OrderedIterator locatorIterator() {
      return (OrderedIterator)(this.isEmpty()?OrderedIterator.EMPTY:new LocatorHeapIterator(this));
   }

   static int sizeOf(LocatorHeap heap) {
      return heap.size;
   }

   @Override
   public boolean containsKey(Object element) {
      boolean ret = false;

      // Linear scan of slots 1..size comparing by identity or equals, so a null key can be found
      // too.
      for(int i = 0; i < this.size; ++i) {
         ListNode locator = this.heap[i + 1];
         if(element == locator.getKey() || element != null && element.equals(locator.getKey())) {
            ret = true;
            break;
         }
      }

      return ret;
   }

   @Override
   public Object[] keys() {
      Object[] ret = new Object[this.size];
      this.keys(ret, 0);
      return ret;
   }

   @Override
   public IIterator iterator() {
      return this.locatorIterator();
   }

   private final boolean isRoot(int pos) {
      return pos == 1;
   }

   @Override
   public int keys(Object[] array) {
      return this.keys(array, 0);
   }

   @Override
   public int keys(Object[] array, int offset) {
      // Keys are copied in heap-array order, not sorted order, and the caller's array needs size
      // free slots from offset.
      for(int i = 0; i < this.size; ++i) {
         array[offset + i] = this.heap[i + 1].getKey();
      }

      return this.size;
   }

   static ListNode[] heapArray(LocatorHeap heap) {
      return heap.heap;
   }

   @Override
   public Object getFirstKey() {
      // Throws NullPointerException on an empty heap, because peek returns null.
      return this.peek().getKey();
   }

   private final int leftChild(int pos) {
      return pos << 1;
   }

   @Override
   public int size() {
      return this.size;
   }

   private final int parent(int pos) {
      return pos >>> 1;
   }

   @Override
   public boolean isEmpty() {
      return this.size == 0;
   }
}
