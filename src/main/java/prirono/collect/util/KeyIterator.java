/*
 * Unwraps each value from its Holder, leaving keys and the results of next and remove as the
 * delegate returns them.
 */
package prirono.collect.util;

import prirono.util.Holder;

public class KeyIterator extends MapIteratorDecorator {
    final LruMap owner;

    KeyIterator(LruMap owner, MMapIterator iterator) {
        super(iterator);

        this.owner = owner;
    }

    @Override
    protected Object transform(Object element) {
        return ((Holder) element).get();
    }
}
