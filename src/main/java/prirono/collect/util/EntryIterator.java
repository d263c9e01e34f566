package prirono.collect.util;

/**
 * Iterates an LruMap with its entry nodes as the values, where ValueIterator gives the stored
 * values.
 */
public class EntryIterator extends MapIteratorDecorator {
    final LruMap owner;

    EntryIterator(LruMap owner, MMapIterator iterator) {
        super(iterator);

        this.owner = owner;
    }
}
