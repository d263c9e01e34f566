/*
 * Wraps another iterator and forwards every call, passing the elements returned by next and remove
 * through decorate so subclasses can replace them; hasNext and size are final.
 */
package prirono.collect.util;

public class IteratorDecorator implements ObjectIteratorBase {
    protected final ObjectIteratorBase delegate;

    public IteratorDecorator(ObjectIteratorBase delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean hasNext() {
        return this.delegate.hasNext();
    }

    @Override
    public final int size() {
        return this.delegate.size();
    }

    @Override
    public final Object remove() {
        return decorate(this.delegate.remove());
    }

    @Override
    public final Object next() {
        return decorate(this.delegate.next());
    }

    /**
     * Returns the element unchanged unless a subclass overrides it.
     */
    protected Object decorate(Object element) {
        return element;
    }
}
