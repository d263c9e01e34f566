/*
 * Keeps a set of objects as the keys of a HashMap whose values are all the empty string, and
 * passes each query, removal, comparison and hash on to that map.
 */
package prirono.collect.util;

import prirono.KeyedValue;

/** A set backed by a HashMap.
 **/
public final class HashSet implements MutableSet, KeyedValue
{
  /** The backing map for this HashSet */
  private final HashMap map;


  public HashSet() {map=new HashMap();}


  public HashSet(int i) {map=new HashMap(i);}


  @Override
  public boolean addAll(final Collection coll)
  {
    boolean returnstatus = false;

    IIterator oi    = coll.iterator();

    while (oi.hasNext())
    {
      final Object where = oi.next();

      // The non-short-circuit or still adds every element, and the result stays true once any one
      // of them was new.
      returnstatus |= add(where);
    }

    return returnstatus;
  }


  @Override
  public boolean add(Object obj)
  {
    // Every stored value is the same non-null string, so put returns null only when the key was
    // not yet present; the result is true only for a new element.
    return map.put(obj,"")==null;
  }


  /** Get the keyiterator
   *
   **/
  public ObjectIteratorBase keyIterator() {return map.iterator();}


  @Override
  public IIterator iterator() {return keyIterator();}


  /**
   * A present key yields the stored string and an absent one yields null.
   */
  public boolean removeElement(final Object key) {return map.remove(key)!=null;}


  @Override
  public boolean containsKey(final Object key) {return map.containsKey(key);}


  @Override
  public Object[] keys() {return map.keys();}


  @Override
  public int keys(final Object[] someBuffer) {return map.keys(someBuffer,0);}


  @Override
  public int keys(final Object[] someBuffer, int offSet)
  {
    return map.keys(someBuffer,offSet);
  }


  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof HashSet)) return false;

    HashSet oset = (HashSet)obj;

    // The map compares the XOR of its key hashes and its counts before it walks the entries.
    return map.equals(oset.map);
  }


  /** Get the first key of the hashset
   *
   * @return The first key found in the backing map
   **/
  @Override
  public Object getFirstKey()
  {
    return map.getFirstKey();
  }


  @Override
  public int size()          {return map.size();}


  @Override
  public boolean isEmpty()   {return map.isEmpty();}


  @Override
  public int hashCode() {return map.hashCode();}
}
