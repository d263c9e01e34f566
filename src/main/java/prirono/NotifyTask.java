package prirono;

/**
 * 
 * Shuts down the given channels with a result and
 * reports that result to the selector.
 *
 */
public class NotifyTask implements Runnable {
    private final SelectorChannel[] listeners;
    private final PrioritizedTask result;
    final SelectorTask owner;

    @Override
    public void run() {
        // Every channel is shut down before the result reaches the selector.
        for (int i = 0; i < listeners.length; ++i)
            listeners[i].shutdown(result);

        SocketSelector.reportResult(SelectorTask.getSelector(owner), result);
        // The selector is passed both as the target and as the item removed.
        SocketSelector.remove(SelectorTask.getSelector(owner), (Object) SelectorTask.getSelector(owner));
    }

    NotifyTask(final SelectorTask owner, final SelectorChannel[] listeners, final PrioritizedTask result) {
        this.owner = owner;
        this.listeners = listeners;
        this.result = result;
    }
}
