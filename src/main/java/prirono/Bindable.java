package prirono;

/**
 * Something whose lifetime is tied to a component with SyncTSComponent.bindTo: it is stopped when
 * the component releases its scheduler, and it gets the runnable that unbinds it again.
 */
public interface Bindable extends ContextHolder {

    /** Receives the runnable that removes this binding from the component's scheduler. */
    void bindRunnable(Runnable unbind);

    /** Called when the component the binding is tied to shuts down. */
    void stop();
}
