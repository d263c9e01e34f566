/*
 * Unwraps each value from its Holder, leaving keys and the results of next and remove as the
 * delegate returns them.
 */
package prirono.collect.util;

import prirono.util.Holder;

public class ValueIterator extends MapIteratorDecorator {
    final LruMap owner;

    ValueIterator(LruMap owner, MMapIterator iterator) {
        super(iterator);

        this.owner = owner;
    }

    @Override
    protected Object transform(Object element) {
        return ((Holder) element).get();
    }
}
