package prirono.util;

import prirono.Assertions;
import prirono.UnsupportedException;
import prirono.collect.util.CircularArrayList;
import prirono.collect.util.Collection;
import prirono.collect.util.IIterator;

/**
The levelarray holds a fixed number of levels, each a list of elements.
Polling takes the first element of the lowest non-empty level.
*/
public final class LevelArray implements Collection {

  /** The lists, one per level */
  private final CircularArrayList[] levels;

  /** Total number of elements over all levels */
  private int size;

  /** Creates the given number of empty levels */
  public LevelArray(int levelcount) {
    // A negative level count gives an array with no levels.
    levels = new CircularArrayList[Math.max(0, levelcount)];
    for (int i = 0; i < levels.length; i++) {
      levels[i] = new CircularArrayList(0);
    }
  }

  /** Puts at level i in the collection */
  public void putAtLevel(int val, Object key) {
    if ((val < 0) || (val >= levels.length)) {
      Assertions.check(false, "Got wrong level " + val);
    }
    // Elements within one level keep their insertion order, so polling is first-in first-out per
    // level.
    levels[val].add(key);
    size++;
  }

  /** Removes and returns the first element of the lowest non-empty level */
  public Object pollLowest() {
    if (!isEmpty()) {
      // Size is decremented before the search; the non-empty check guarantees some level holds an
      // element.
      size--;
      // Level 0 is searched first, so lower levels always take precedence.
      for (int i = 0; i < levels.length; i++) {
        CircularArrayList tmpArray = levels[i];
        if (tmpArray.isEmpty() == false) {
          return tmpArray.removeFirst();
        }
      }
      Assertions.check(false, "Concurrent error in LevelArray? " + size);
      return null;
    }
    return null;
  }

  // ---------------------- standard collection stuff --------------

  public boolean isEmpty() {
    return size == 0;
  }

  public int size() {
    return size;
  }

  public boolean containsKey(Object key) {
    for (int i = 0; i < levels.length; i++) {
      CircularArrayList tmpArray = levels[i];
      if (tmpArray.containsKey(key)) {
        return true;
      }
    }
    return false;
  }

  /** Returns all elements, lowest level first. */
  public Object[] keys() {
    // The array is sized to the total over all levels and filled lowest level first.
    Object[] retval = new Object[size];
    keys(retval, 0);
    return retval;
  }

  public int keys(Object[] appendTo) {
    return keys(appendTo, 0);
  }

  public int keys(Object[] appendTo, int offset) {
    for (int i = 0; i < levels.length; i++) {
      CircularArrayList currentLevel = levels[i];
      offset += currentLevel.keys(appendTo, offset);
    }
    // Returns the total element count, not the end offset reached in appendTo.
    return size;
  }

  public Object getFirstKey() {
    if (!isEmpty()) {
      for (int i = 0; i < levels.length; i++) {
        CircularArrayList collection = levels[i];
        if (collection.isEmpty() == false) {
          return collection.getFirstKey();
        }
      }
      Assertions.check(false, "Concurrent error in LevelArray? " + size);
      return null;
    }
    return null;
  }

  public IIterator iterator() {
    throw new UnsupportedException();
  }
}
