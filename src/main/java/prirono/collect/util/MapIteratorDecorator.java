/*
 * Extends the forwarding iterator to map iterators. Keys and the results of next and remove pass
 * through unchanged because decorate is fixed to return its argument. value and nextValue go
 * through transform, which subclasses override.
 */
package prirono.collect.util;

public class MapIteratorDecorator extends IteratorDecorator implements MMapIterator {
    protected final MMapIterator mapDelegate;

    public MapIteratorDecorator(MMapIterator delegate) {
        super(delegate);
        this.mapDelegate = delegate;
    }

    @Override
    protected final Object decorate(Object element) {
        return element;
    }

    @Override
    public final Object value() {
        return transform(this.mapDelegate.value());
    }

    @Override
    public final Object key() {
        return this.mapDelegate.key();
    }

    @Override
    public final Object nextValue() {
        return transform(this.mapDelegate.nextValue());
    }

    protected Object transform(Object element) {
        return element;
    }
}
