/*
 * Walks the entries of a HashMap in the order HashMap.nextEntryOf gives, returning keys with the
 * null mask removed, and can delete the current entry by editing the map's bucket table and
 * counters directly. It records the map's modification count at creation and checks it before each
 * step, so a change made outside this iterator is reported through Assertions.checkConcurrency.
 * The _removed flag doubles as a start marker: while it is set, nextKey returns current without
 * advancing, so both the first call and the call after a remove land on the right entry.
 */
package prirono.collect.util;

import java.util.NoSuchElementException;

import prirono.Assertions;
import prirono.util.InconsistentLinkException;

/** The iterator for HashMaps */
public final class HashMapIterator implements MMapIterator
{
    int       index;     // number of entries passed
    final HashMap map;       // backing instance
    HashMapBucket  current;   // current mapping
    HashMapBucket previous;
    boolean   _removed;  // true if this entry has been removed
    Object    removedKey;
    Object    removedValue; // In order to report the removed value
    int       expectedVersion; // Check that we have not changed

    public HashMapIterator(HashMap map)
    {
        this.map     = map;
        // Starting in the removed state makes the first nextKey return the first entry instead of
        // skipping past it.
        this.current = null; this._removed = true;
        this.removedKey = null; this.removedValue = null;
        this.expectedVersion = HashMap.getModCount(map); this.index = 0;
        this.current = HashMap.firstEntryOf(map);
    }

    @Override public  int count()   { return map.count; }
    private void checkVersion(String place)
    {
        if (expectedVersion != HashMap.getModCount(map))
        {
            Assertions.checkConcurrency(false, "Concurrent Modification in HashMap's "+place+". Version is "+HashMap.getModCount(map)+" expected "+expectedVersion+". Size="+map.count+". Index="+index+" current="+current);
        }
    }

    @Override
    public boolean    hasNext() { checkVersion("hasNext");
                       // Example with three entries: after the first nextKey, index is 0. A remove
                       // drops count to 2 and sets _removed, so 0<2 holds and the next nextKey
                       // returns the following entry without raising index. Then 0+1<2 holds, the
                       // last nextKey makes index 1, and 1+1<2 ends the walk.
                       if (_removed) return (index   <map.count);
                       else          return (index+1 <map.count);
                     }
    @Override
    public Object     nextValue() { nextKey(); return current.value; }
    @Override
    public Object     nextKey() { checkVersion("nextKey");
                       if (_removed)
                       {
                           if (index >= map.count) throw new NoSuchElementException();
                           _removed    = false;
                           removedKey         = null;
                           removedValue = null;
                           return HashMap.unmaskNullOf(map, current.key);
                       }

                       HashMapBucket next = HashMap.nextEntryOf(map, current);

                       if (next == null) throw new NoSuchElementException();

                       previous = current;

                       current = next;

                       index++;

                       return HashMap.unmaskNullOf(map, current.key);
                     }

    @Override
    public Object     key() { return HashMap.unmaskNullOf(map, (_removed) ? removedKey : current.key); }
    @Override
    public Object     getValue() { return (_removed) ? removedValue : current.value; }
    @Override
    public Object     remove() { checkVersion("remove");
                                                       // A second remove with no nextKey in between changes
                                                       // nothing and reports the value already removed.
                                                       if (_removed) return removedValue;
                                                       if (current == null)
                       {
                           throw new NoSuchElementException();
                       }

                       _removed     = true;
                       removedKey         = current.key;
                       removedValue = current.value;
                       // The map keeps an XOR of entry hashes, so XORing the removed hash takes it
                       // back out. Raising expectedVersion together with the map's count keeps
                       // this iterator valid, while any other iterator on the map will see a
                       // mismatch.
                       this.map.contentHash ^= current.hash;
                       expectedVersion++; HashMap.setModCount(map, HashMap.getModCount(map)+1); this.map.count--;
                       int n = HashMap.indexOf(this.map, current.hash);

                       // Handle if element is first in list.
                       if (this.map.table[n] == current)
                       { this.map.table[n] = current.next;
                           current = HashMap.nextEntryOf(this.map, current);
                           return removedValue;
                       }

                       // We have to search from table[n] ..first in list anyway.
                       if (previous == null)
                       {
                           // With no earlier entry on record, the predecessor is found by walking
                           // the bucket chain from its head. Reaching the chain's end without
                           // meeting current throws InconsistentLinkException.
                           previous = this.map.table[n];
                           if (previous != null)
                           {
                               // Else we go searching for the object.
                               while (true)
                               {
                                   if (previous.next == current) break;

                                   previous = previous.next;
                                   if (previous == null)
                                   {
                                       throw new InconsistentLinkException();
                                   }
                               }
                           }
                           else throw new InconsistentLinkException();
                       }

                       //  Previous is set up correctly.
                       previous.next = current.next;
                       // current moves past the removed entry while _removed stays set, so the
                       // next nextKey returns this new current.
                       current = HashMap.nextEntryOf(this.map, current);
                       return removedValue;
                     }
}
