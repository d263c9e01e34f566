package prirono.collect.util;

/**
 * One entry of a HashMap chain. The key is stored masked (never null) with its cached hash.
 */
final class HashMapBucket {
    final Object key;
    final int hash;
    Object value;
    HashMapBucket next;

    HashMapBucket(Object key, int hash, Object value, HashMapBucket next) {
        this.key = key;
        this.hash = hash;
        this.value = value;
        this.next = next;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
