package prirono.collect.util;

/** Basic iterator for the array.
 **/
public class ArrayIterator implements IIterator
{
  /** the array of elements */
  private final Object[] items;

  /** the position of the cursor */
  private int               cursor;

  public ArrayIterator(Object[] objectArray)
  {
    // The array is not copied, so later changes to it show through the iterator.
    items = objectArray;

    cursor = 0;
  }


  /**
   * Calling previous before any next throws ArrayIndexOutOfBoundsException.
   */
  public final Object previous() {return items[cursor-1];}

  /**
   * There is no bounds check; calling next past the end throws ArrayIndexOutOfBoundsException.
   */
  @Override
  public final Object next()  {return items[cursor++];}

  @Override
  public final int totalSize()   {return items.length;}

  @Override
  public final boolean hasNext()  {return cursor<items.length;}
}
