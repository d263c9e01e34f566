package prirono.collect.util;

import java.util.NoSuchElementException;

import prirono.Assertions;
import prirono.KeyedValue;
import prirono.Logger;
import prirono.util.ByteCodec;
import prirono.util.TextBuilder;

/** A map implementation given by a hashtable.
 **/
public final class HashMap implements ObjectMap, KeyedValue
{
  /** a special object for null key */
  private static final Object NULL_KEY = new NullKey();

  /** the modCount, so we can fail if contents of map change */
  private int modCount = 0;

  /** the size of the map */
  volatile int count = 0;

  /** An id build from the key values */
  volatile int contentHash = 0x10101<<4;

  /** the threshold when to rehash a map */
  private int threshold;

  /** the load factor of this hash map */
  private final float loadFactor;

  /** the hash table */
  volatile HashMapBucket[] table;


  /** New hasmap with default settings **/
  public HashMap() {this(13,0.75f);}

  /** New hashmap with given capacity **/
  public HashMap(int capacity) {this(capacity,0.75f);}


  /** New hashmap with setting capacity and load factor **/
  public HashMap(int capacity, float loadFactor)
  {
    // Threshold is the entry count that triggers growth; at least 1, so a zero or negative
    // capacity still gives a usable table.
    threshold = Math.max(capacity,1);

    this.loadFactor = loadFactor;

    // Example: the default threshold 13 with load factor 0.75 gives 13/0.75 = 17.33, so 17 slots.
    table = new HashMapBucket[computeCapacity(threshold,loadFactor)];
  }


  /** Copies the given hash map **/
  public HashMap(HashMap hm)
  {
    // The table is sized from the source's entry count, so its length can differ from the source
    // table.
    this(hm.count,hm.loadFactor);

    // The copy gets the same key hashes, so the XOR of them and the count carry over unchanged
    // instead of being rebuilt through put.
    contentHash = hm.contentHash;
    count       = hm.count;

    HashMapBucket[] iTable = hm.table;

    for (int i=0;i<iTable.length;i++)
    {
      HashMapBucket bucket = iTable[i];

      while (bucket!=null)
      {
        // The slot is recomputed for this table's length, using the stored hash, so key hashCode
        // is not called again.
        int index = indexFor(bucket.hash);

        table[index] = new HashMapBucket(bucket.key,bucket.hash,bucket.value,table[index]);

        bucket = bucket.next;
      }
    }
  }


  public HashMap(MapCollection objectMap)
  {
    this(objectMap.baseMapIterator());
  }


  public HashMap(IMapIterator objectMap)
  {
    // Presizes for the iterator's total size; duplicate keys simply overwrite through put.
    this(objectMap.totalSize());

    while(objectMap.hasNext())
    {
      put(objectMap.next(),objectMap.value());
    }
  }


  static int getModCount(HashMap hashMap)
  {
    return hashMap.modCount;
  }


  static void setModCount(HashMap hashMap, int modCount)
  {
    hashMap.modCount=modCount;
  }


  /** Makes sure the capacity of this hash map is at least the given more elements
   *  than the current size.
   **/
  public void capacityCheck(int minNewElements)
  {
    if (count+minNewElements>threshold)
    {
      // Grows to at least 1.5 times the threshold, so repeated small checks do not resize each
      // time. Example: count 10, threshold 13, 5 more elements gives resize(max(15, 19)) = 19.
      resize(Math.max(count + minNewElements,(threshold * 3)/2));
    }
  }


  /** Computes the table length from the threshold and the load factor,
   *  always an odd number.
   **/
  private static final int computeCapacity(int capacity, float loadFactor)
  {
    // The table length is odd because indexFor uses plain modulo, which spreads hash codes better
    // over a length that is not a power of two. The max keeps at least one slot per threshold
    // entry when the load factor is above 1.
    return Math.max((int) (capacity / loadFactor),capacity) | 1;
  }


  /** Removes an element from the hash map
   *
   *  @param  key        The key being removed
   **/
  @Override
  public Object remove(final Object key)
  {
    // Null keys are stored as NULL_KEY, so hashCode and equals can always be called on the key.
    final Object internalKey = maskNull(key);
    final int hash = internalKey.hashCode();

    final int idx = indexFor(hash);

    HashMapBucket cur   = table[idx];

    HashMapBucket last = cur;

    while (cur != null)
    {
      if ((hash==cur.hash) && ((internalKey == cur.key) || internalKey.equals(cur.key)))
      {
        // last equals cur only at the chain head, which must be unlinked through the table slot.
        if (last==cur)
        {
          table[idx] = cur.next;
        }
        else
        {
          last.next = cur.next;
        }

        // XOR is its own inverse, so this takes the key's hash back out of the value put added it
        // to.
        contentHash^=cur.hash;

        modCount++;

        count--;

        return cur.value;
      }

      last = cur;

      cur = cur.next;
    }

    // Also returned when the key maps to a null value, so null does not prove the key was absent.
    return null;
  }


  /** Copies all keys into the given array, starting at the given offset.
   **/
  @Override
  public int keys(final Object[] result, int offset)
  {
    // Copy the arrays to the internal arrays
    int idx     = offset;
    // result must have room for count keys from offset, or the copy throws
    // ArrayIndexOutOfBoundsException.
    int tableLen = table.length;

    // Go through the tables
    for (int i=0;i<tableLen;i++)
    {
      // Iterate a the other linked list
      HashMapBucket entry = table[i];

      //Append the array information
      while (entry!=null)
      {
        result[idx++] = unmaskNull(entry.key);
        entry         = entry.next;
      }
    }

    // A mismatch means the chains and count disagree, which unsynchronized concurrent changes can
    // cause.
    if (count!=idx-offset)
    {
      Assertions.check(false,"Probably concurrent error in hashmap. Size " + count + ", but found " + idx);
    }

    return count;
  }


  /** Compare two hash maps. **/
  @Override
  public boolean equals(Object obj)
  {
    // Only another HashMap can be equal, even if another map type holds the same pairs.
    if ((obj==null) || !(obj instanceof HashMap)) return false;

    if (this==obj)
    {
      return true;
    }

    final HashMap tMap = (HashMap)obj;

    // Equal maps hold the same key hashes, so different XOR sums or counts rule out equality
    // cheaply.
    if ((contentHash!=tMap.contentHash) || (count!=tMap.count))
    {
      return false;
    }

    for (int t = 0;t<table.length;t++)
    {
      HashMapBucket cur   = table[t];

      // Iterate a the other linked list
      while (cur!=null)
      {
        // Uses the other map's indexFor, as the two tables can have different lengths.
        final int idx = tMap.indexFor(cur.hash);

        HashMapBucket found = tMap.table[idx];

        while (found!=null)
        {
          // Stored keys are never null, since null keys are masked before storing.
          if ((cur.hash==found.hash) && ((cur.key==found.key) || cur.key.equals(found.key)))
          {
            if ((cur.value==found.value) || ((cur.value!=null) && cur.value.equals(found.value)))
            {
              break;
            }

            return false;
          }

          found = found.next;
        }

        // The key is missing in the other map
        if (found==null)
        {
          return false;
        }

        cur = cur.next;
      }
    }

    return true;
  }


  /** Resize/Change thte size of the hash map
   *
   *  @param   newsize The size is being set to this value
   **/
  private void resize(final int newsize)
  {
    // The threshold never drops below 4, even when trimming an empty map.
    threshold = Math.max(4,newsize);

    // Counts as a structural change, as entries move to other slots and iteration order changes.
    modCount++;

    HashMapBucket[] oldTable = table;

    table = new HashMapBucket[computeCapacity(threshold,loadFactor)];

    // Go through all the elements of the tables
    for (int oi = 0;oi<oldTable.length;oi++)
    {
      HashMapBucket cur = oldTable[oi];

      while (cur!=null)
      {
        // next must be saved before cur is relinked into the new table.
        HashMapBucket next = cur.next;

        // Important part of it
        int idx = indexFor(cur.hash);

        // Pushes onto the head of the new chain, so entries that stay together end up in reverse
        // order.
        cur.next = table[idx];

        table[idx] = cur;

        cur = next;
      }
    }
  }


  /**
   * Get the next entry based on a previous. Try to figure for the special
   * case of a last entry in a hash list.
   *
   * @param  prev     The prevous element
   * @return The next entry in the linked list
   */
  static HashMapBucket nextEntryOf(final HashMap hashMap, final HashMapBucket prev)
  {
    return hashMap.nextEntry(prev);
  }


  /** Returns the first entry of the given map, or null if it is empty. **/
  static HashMapBucket firstEntryOf(final HashMap hashMap)
  {
    return hashMap.firstEntry();
  }


  /**
   * Private helper to do our index hashing.
   *
   * @param hashCode the hashCode to convert to an index
   */
  static int indexOf(final HashMap hashMap, final int hashCode)
  {
    return hashMap.indexFor(hashCode);
  }


  /**
   * Private helper to turn a null key into our special NULL_KEY
   *
   * @param key the key to mask
   * @return the masked key value
   */
  private Object maskNull(Object key)
  {
    return key==null ? NULL_KEY : key;
  }


  private Object unmaskNull(Object key)
  {
    return key==NULL_KEY ? null : key;
  }


  /**
   * Private helper to unmask the special NULL_KEY to null
   *
   * @param key the key to unmask
   * @return the unmasked key value
   */
  static Object unmaskNullOf(final HashMap hashMap, Object key)
  {
    return hashMap.unmaskNull(key);
  }


  /**
   * Private helper to do our standard hashing.
   *
   * @param hashCode the hashCode to convert to an index
   */
  private int indexFor(int hashCode)
  {
    // In Java, % keeps the sign of the hash, so negative hashes are shifted into range. Example:
    // -5 % 17 = -5, giving slot 12.
    int index = (hashCode % table.length);

    return index<0?index+table.length:index;
  }


  /** Get all the keys of a hashmap.
   *
   * @param result      The result is inserted into this array
   * @return    The number of elements
   **/
  @Override
  public int keys(Object[] result)
  {
    return keys(result,0);
  }


  /** Get all the keys of a hash map
   *
   * @return   The keys of this hash map
   **/
  @Override
  public Object[] keys()
  {
    Object[] r = new Object[count];

    keys(r,0);

    return r;
  }


  /** Get a random key at from the collection
   *
   * @return A random index found in the key of the backing elements.
   **/
  public Object getRandomKey()
  {
    return unmaskNull(randomEntry().key);
  }


  /** Picks a random non-empty bucket, then a random entry in its chain. **/
  private HashMapBucket randomEntry()
  {
    HashMapBucket bucket = null;

    int n     = 0;

    int t     = ByteCodec.random.nextInt(table.length);

    // Scans forward from a random slot; if the end is reached with no entry, a second pass starts
    // at slot 0. Two passes cover the whole table.
    while (n<2 && bucket==null)
    {
      while (t<table.length)
      {
        if (table[t]!=null)
        {
          bucket = table[t];

          break;
        }

        t++;
      }

      n++;

      t=0;
    }

    // Only an empty map reaches here.
    if (bucket==null)
    {
      throw new NoSuchElementException();
    }

    n = 0;

    // Counts the chain length, then picks a random position in the chain. Entries after runs of
    // empty slots and in short chains are picked more often.
    for (HashMapBucket nb = bucket;nb!=null;nb=nb.next,n++);

    n = ByteCodec.random.nextInt(n);

    while (n>0)
    {
      bucket = bucket.next;

      n--;
    }

    return bucket;
  }


  /**
   * Returns null for an empty map.
   */
  private HashMapBucket firstEntry()
  {
    if (count!=0)
    {
      for (int i=0;i<table.length;i++)
      {
        if (table[i]!=null)
        {
          return table[i];
        }
      }
    }
    else
    {
      return null;
    }

    return null;
  }


  /** Returns the first key of the this hash map.
   **/
  @Override
  public Object getFirstKey()
  {
    HashMapBucket first = firstEntry();

    if (first==null)
    {
      throw new NoSuchElementException();
    }

    return unmaskNull(first.key);
  }


  /** Returns the first value of the hash map.
   *
   **/
  public Object getFirstValue()
  {
    HashMapBucket first = firstEntry();

    if (first==null)
    {
      throw new NoSuchElementException();
    }

    return first.value;
  }


  /**
   * Helper used to get the next entry. Returns null if there are no
   * more entries.
   *
   * @param entry the prevous entry
   * @return the next entry in the iteration
   */
  private HashMapBucket nextEntry(final HashMapBucket entry)
  {
    // The scan continues from the slot after the entry's own slot, so the table must not be
    // resized between calls.
    if (entry==null)
    {
      return null;
    }

    // see the last element list list
    if (entry.next==null)
    {
      // Full a new table
      for (int t=indexFor(entry.hash)+1;t<table.length;t++)
      {
        if (table[t]!=null)
        {
          return table[t];
        }
      }

      // No more link elements
      return null;
    }

    // link to the next element
    return entry.next;
  }


  /** Remove a key/value pair which equals the value object. It is only
   *  efficient to use this when the map is small.
   *
   * @param value The value to remove
   * @return True if the item was removed
   **/
  public boolean removeValue(final Object value)
  {
    for (int t = 0;t<table.length;t++)
    {
      HashMapBucket cur   = table[t];

      // Iterate a the other linked list
      while (cur!=null)
      {
        if ((value==cur.value) || ((value!=null) && value.equals(cur.value)))
        {
          // Removes by the stored key, so only the first match in table order goes. The masked key
          // maps to itself when masked again.
          remove(cur.key);

          return true;
        }

        cur = cur.next;
      }
    }

    return false;
  }
  /** Returns the number of elements in the map.
   **/
  @Override
  public int size() {return count;}


  /** Returns true if all elements of the collection are keys of this map. **/
  public boolean containsAllKeys(final Collection collection)
  {
    IIterator oi = collection.iterator();

    while (oi.hasNext())
    {
      final Object next = oi.next();

      if (!containsKey(next))
      {
        return false;
      }
    }

    return true;
  }


  /** Removes all elements of the collection from the keys of this map. **/
  public void removeAll(final Collection collection)
  {
    IIterator oi = collection.iterator();

    while (oi.hasNext())
    {
      remove(oi.next());
    }
  }


  /**
   * Shrinks the hash table to fit the current size.
   */
  public void trim()
  {
    if (capacity()>4)
    {
      resize(size());
    }
  }


  /** Returns the threshold at which the map is rehashed. **/
  public int capacity()
  {
    return threshold;
  }



 /** Put all values into this one.
   *
   *
   **/
  @Override
  public void putAll(MapCollection map)
  {
    // Adding a map to itself would change nothing.
    if ((map==null) || map.isEmpty() || (this==map)) return;

    //  *  The number of new elements
    capacityCheck(Math.max(0, map.size()-count));

    IMapIterator oit = map.baseMapIterator();

    while (oit.hasNext())
    {
      put(oit.next(),oit.value());
    }
  }


  /** Forward to putWeak function
   **/
  public void putAllWeak(final MapCollection keys)
  {
    IMapIterator iter = keys.baseMapIterator();

    while (iter.hasNext())
    {
      final Object putKey   = iter.next();

      final Object putValue = iter.value();

      putWeak(putKey,putValue);
    }
  }


  /** Puts the value only if the key is not present, otherwise returns
   *  the current value.
   **/
  public Object putWeak(Object key, Object val)
  {
    // For a new key, put returns null. Otherwise the current value is returned and left unchanged.
    if (!containsKey(key)) return put(key,val);

    return get(key);
  }


  /** Get all the values **/
  public Object[] values()
  {
    Object[] r = new Object[count];

    values(r,0);

    return r;
  }


  /** Copies all values into the given array
   **/
  public int values(Object[] result)
  {
    return values(result,0);
  }


  /** Copies all values into the given array
      @param  result    The externam buffer to insert information to
      @param  offset    The offset at which to insert the values
      @return  The number of values in the map
   **/
  public int values(Object[] result, int offset)
  {
    // Copy the arrays to the internal arrays
    int idx     = offset;
    int tableLen = table.length;

    // Go through the tables
    for (int i=0;i<tableLen;i++)
    {
      // Iterate a the other linked list
      HashMapBucket entry = table[i];

      //Append the array information
      while (entry!=null)
      {
        result[idx++] = entry.value;
        entry         = entry.next;
      }
    }

    if (count!=idx-offset)
    {
      Assertions.check(false,"Probably concurrent error in hashmap. Expected " + count + " was " + (idx-offset));
    }

    return count;
  }


  /** Check if the map contains the given value.
   **/
  public boolean containsValue(Object value)
  {
    if (isEmpty()) return false;

    int tableLen = table.length;

    // A null value is compared by identity only, so equals is never called on null.
    if (value==null)
    {
      for (int i=0;i<tableLen;i++)
      {
        HashMapBucket entry = table[i];

        while (entry!=null)
        {
          if (entry.value==null) return true;

          entry=entry.next;
        }
      }

      return false;
    }

    for (int i=0;i<tableLen;i++)
    {
      HashMapBucket entry = table[i];

      while (entry!=null)
      {
        if ((value==entry.value)||value.equals(entry.value)) return true;

        entry=entry.next;
      }
    }

    return false;
  }


  /** Checks whether the map is empty
   **/
  @Override
  public boolean isEmpty() {return (size()==0);}


  /** Removes all elements from the map.
   **/
  public void clear()
  {
    if (count==0) return;

    for (int i=0;i<table.length;i++)
    {
      table[i] = null;
    }

    // Resets to the same seed a new map starts with, so an emptied map has the same hashCode as a
    // fresh one. The table length is kept.
    contentHash = 0x10101<<4;

    modCount++;

    count=0;
  }


  @Override
  public MMapIterator iterator()
  {
    return isEmpty()?MMapIterator.EMPTY:new HashMapIterator(this);
  }


  @Override
  public IMapIterator baseMapIterator()
  {
    return mapIterator();
  }


  @Override
  public MMapIterator mapIterator()
  {
    return iterator();
  }


  @Override
  public IMapIterator baseIterator()
  {
    return iterator();
  }


  /** The hash code is built from the hash codes of the keys.
   **/
  @Override
  public int hashCode()
  {
    // Depends on keys only. Maps with equal keys and different values share a hash code, which
    // equals still tells apart.
    return contentHash;
  }


  /** Returns a smaller map for an empty or single element map,
   *  otherwise this map.
   *
   * @return The map with a fitting implementation.
   **/
  public MapCollection fixMap()
  {
    MapCollection resultMap = this;

    // Any other count returns this map itself, not a copy.
    switch (count)
    {
    case 0: resultMap=MapCollection.EMPTY_MAP;
            break;

     case 1:
       HashMapBucket entry = firstEntry();
       resultMap = new SingletonMap(unmaskNull(entry.key),entry.value);
       break;
    }

    return resultMap;
  }


   @Override
   public Object get(Object key)
  {
    final Object internalKey = maskNull(key);

    final int hash = internalKey.hashCode();

    final int idx = indexFor(hash);

    HashMapBucket cur   = table[idx];

    while (cur!=null)
    {
      if ((hash==cur.hash) && ((internalKey==cur.key) || internalKey.equals(cur.key)))
        return cur.value;

      cur = cur.next;
    }

    return null;
  }


   public Object getKey(final Object key)
  {
    // The argument is not masked, so a null key is never looked up.
    if (key==null) return null;

    final int hash = key.hashCode();

    final int idx = indexFor(hash);

    HashMapBucket cur   = table[idx];

    while (cur!=null)
    {
      // Returns the stored key instance equal to the argument, not the argument itself.
      if ((hash==cur.hash) && ((key==cur.key) || key.equals(cur.key)))
        return unmaskNull(cur.key);

      cur = cur.next;
    }

    return null;
  }


  @Override
  public boolean containsKey(Object key)
  {
    if (isEmpty()) return false;

    final Object internalKey = maskNull(key);

    final int hash = internalKey.hashCode();

    final int idx = indexFor(hash);

    HashMapBucket cur   = table[idx];

    while (cur!=null)
    {
      if ((hash==cur.hash) && ((internalKey==cur.key) || internalKey.equals(cur.key)))
        return true;

      cur = cur.next;
    }

    return false;
  }


  /** Put an item into the hash map.
   *
   **/
  @Override
  public Object put(Object key, Object value)
  {
    key = maskNull(key);

    int    hash = key.hashCode();

    int idx = indexFor(hash);

    HashMapBucket cur = table[idx];

    while (cur != null)
    {
      // Replacing a value changes neither modCount, count nor contentHash.
      if ((hash==cur.hash) && ((key==cur.key) || key.equals(cur.key)))
      {
        Object r = cur.value;

        cur.value = value;

        return r;
      }

      cur = cur.next;
    }

    table[idx] = new HashMapBucket(key,hash,value,table[idx]);

    contentHash^=hash;

    modCount++;

    count++;

    // Example: with the default threshold 13, the 14th new key resizes to threshold 19 and a table
    // of 25 slots.
    if (count>threshold)
    {
      rehash();
    }

    return null;
  }


  /** Checks hash codes of all of the keys in the hash map.
   **/
  public boolean checkHashcodes()
  {
    boolean success       = false;

    int     elements = 0;

    for (int i=0;i<table.length;i++)
    {
      HashMapBucket bucket = table[i];

      while (bucket!=null)
      {
        // Seeing more entries than count means a chain loops back on itself.
        if (elements>count)
        {
          Logger.log("Detected loop in the linked list. Seen " + elements + " elements, but map got " + count + '\n' +
                          "In map entry " + i + " of " + table.length,5,"HashMap");

          return success;
        }
        else
        {
          if (bucket.key==null)
          {
            Logger.log("Key is null in hashmap: " + bucket + " with old hashcode " + ("0x")+Integer.toHexString(bucket.hash),5,"HashMap");

            return success;
          }

          // If a stored key's hash code has changed since insertion, lookups go to the wrong slot
          // and miss it.
          final int currentHashcode = bucket.key.hashCode();

          if (bucket.hash!=currentHashcode)
          {
            Logger.log("Hashcode of key " + bucket.key + " in hashmap changed from " + ("0x")+Integer.toHexString(bucket.hash) + " to " + ("0x")+Integer.toHexString(currentHashcode),5,"HashMap");

            return success;
          }
        }

        elements++;

        bucket=bucket.next;
      }
    }

    if (elements!=count)
    {
      Logger.log("Number of keys " + count + " but found " + elements,5,"HashMap");
    }
    else
    {
      success = true;
    }

    return success;
  }


  /**
   * Integer arithmetic: a threshold of 13 becomes 19.
   */
  public void rehash() {resize(threshold*3/2);}


  /** Show the formatted text string of this Hash Map **/
  @Override
  public String toString()
  {
    final TextBuilder dataString = new TextBuilder(2*(4*count)+4 + 4);

    final int ti = table.length;

    if (count!=0)
    {
      dataString.appendChar('{');

      for (int i=0;i<ti;i++)
      {
        HashMapBucket bucket = table[i];

        while (bucket!=null)
        {
          // Keys are printed as stored, so a null key appears as NULL_KEY's own text.
          dataString.append(bucket.key).append('=').append(bucket.value).append(',');

          bucket=bucket.next;
        }
      }

      dataString.truncate(1);

      dataString.appendChar('}');

      return dataString.toString();
    }

    return "{}";
  }


  /** Returns up to the given number of keys, starting at a random entry
   *  and wrapping around to the first entry.
   *
   * @param collectionSize The size of the collection
   * @return A collection of the keys
   **/
  public Collection getRandomKeys(int collectionSize)
  {
    // Clamped to count, so walking on from the random start never reaches the same entry twice.
    if (collectionSize>count) collectionSize=count;

    if (collectionSize<0)     collectionSize=0;

    CircularArrayList cl = new CircularArrayList(collectionSize);

    if (collectionSize==0)   return cl;

    int  b    = 0;

    HashMapBucket bucket = randomEntry();

    while (b<collectionSize)
    {
      cl.add(unmaskNull(bucket.key));

      bucket = nextEntry(bucket);

      if (bucket==null)
      {
        // Wraps from the last entry in table order back to the first.
        bucket = firstEntry();
      }

      b++;
    }

    return cl;
  }
}
