/*
 * Key and hash are fixed when the entry is made; value and next can change, so an entry can be
 * updated or relinked in place.
 */
package prirono.collect.util;

/**
 * One entry of a LongValueHashMap chain.
 */
final class LongHashEntry {
    final Object key;
    final int hash;
    long value;
    LongHashEntry next;

    LongHashEntry(Object key, int hash, long value, LongHashEntry next) {
        this.key = key;
        this.hash = hash;
        this.value = value;
        this.next = next;
    }
}
