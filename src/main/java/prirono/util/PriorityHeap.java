package prirono.util;

import prirono.collect.util.LruNodeSink;

/**
* The PriorityHeap is a classical binary heap (or priority queue), where
* it is efficient to poll() for smallest objects and add() new ones.
*/
public final class PriorityHeap {

  /** Our main storage array */
  protected Object[] heap;
  
  /** Number of elements in the PriorityHeap */
  protected int size = 0;
  
  /** Our comparison provider depending on context */
  protected final LruNodeSink comparator;

  /**
  * Creates a PriorityHeap with the specified initial capacity.
  * @param comparatorArgument compares the objects in the Heap
  */
  public PriorityHeap(LruNodeSink comparatorArgument, int initialSize) {
    heap = new Object[initialSize <= 0 ? 1: initialSize];
    comparator = comparatorArgument;
  }

  protected final int parentIndex(int pos) {
    // Index 0 is the root: the children of i are 2i+1 and 2i+2, and index 5 has parent 2.
    return (pos - 1) / 2;
  }

  protected final int rightChildIndex(int i) {
    return 2 * (i + 1);
  }
  protected final int leftChildIndex(int i) {
    return 2 * i + 1;
  }
  
  /**
  * Removes and returns the smallest element. If the PriorityHeap is empty, returns null
  */
  public Object poll() {
    Object result = null;
    if (size >= 1) {
      result = heap[0];
      size--;
      // The last element fills the hole at the root and sinks down. Its old slot is cleared
      // afterwards so the heap no longer holds that reference.
      siftDown(0, heap[size]);
      heap[size] = null;
    }
    return result;
  }

  /**
  * Adds the specified element.
  * @param toAdd the element to add
  */
  public void add(Object toAdd) {
    // Capacity is ensured first, so the slot at the old size exists before the hole moves up.
    grow(1);
    int pos = size;
    size++;
    while (pos > 0) { //As long as node has parents
      int p = parentIndex(pos); //Find parent
      // The strict comparison leaves a new element below parents that compare equal.
      if (comparator.compare(toAdd, heap[p]) < 0) {
        // If parent is higher..
        heap[pos] = heap[p];
        // .. move the parent down
        pos = p; //.. bubble up one level
      } else {
        // We have correct order, we are ready
        break;
      }
    }
    heap[pos] = toAdd;
    // pos = our storage location
  }

  private void grow(int toGrow) {
    // Make sure we have room for the extra elements
    int requiredCapacity = (size + toGrow);
    if (requiredCapacity > heap.length) {
      Object[] newBuffer=
            new Object[Math.max(requiredCapacity, (heap.length * 3 / 2) + 1)];
      System.arraycopy(heap, 0, newBuffer, 0, heap.length);
      heap = newBuffer;
    }
  }
  
  /* Moves the element down from pos until no child is smaller, then stores it */
  private void siftDown(int pos, Object i) {
    while (leftChildIndex(pos) < size) {
      // While we have at least one child
      int c = leftChildIndex(pos); // Point 'c' to first/left child
      // On a tie the right child is chosen.
      if (rightChildIndex(pos) < size && comparator.compare(heap[c], heap[rightChildIndex(pos)]) >= 0) { //Right child value is not larger
        // If we have sibling and it is lower..
        c = rightChildIndex(pos); //.. use right one
      }
      // Sinking stops at the first child that is not smaller, so equal elements are not reordered.
      if (comparator.compare(i, heap[c]) > 0) {
        // If we dont need to add the new node below the chosen one
        heap[pos] = heap[c]; //.. bubble up by one level
        pos = c; 
      } else {
        // New node can be added under current
        break;
      }
    }
    heap[pos] = i; // Do the adding at current pos
  }
  
}
