/*
 * Runs the select loop of one SocketSelector on its own worker thread until the selector becomes
 * invalid or its component shuts down. Each round applies pending interest updates, waits up to a
 * second, and passes each selected valid key to the selector.
 */
package prirono;

import java.io.IOException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.util.Iterator;

/** The thread of a SocketSelector: selects and hands ready sockets to the component. */
final class SelectorTask extends WorkerThread {
    private final SocketSelector selector;

    SelectorTask(SocketSelector selector) {
        super("selector-" + selector.component);
        this.selector = selector;
    }

    @Override
    public void execute() {
        PrioritizedTask result = Done.RESULT;
        try {
            while (selector.isValid() && !selector.component.isShutdown()) {
                selector.applyUpdates();
                // The one-second limit lets the loop recheck its stop conditions and apply updates
                // at least once per second.
                selector.nioSelector.select(1000L);
                Iterator<SelectionKey> it = selector.nioSelector.selectedKeys().iterator();
                while (it.hasNext()) {
                    SelectionKey key = it.next();
                    // Removed before handling, since the selected-key set keeps keys until they
                    // are removed.
                    it.remove();
                    if (key.isValid())
                        selector.selected(key);
                }
            }
        } catch (IOException ex) {
            result = Failures.create(40102, ex.getMessage());
        } catch (ClosedSelectorException ex) {
            result = Done.RESULT;
        }
        // An I/O failure ends the loop with error 40102; if the selector is still valid, its
        // channels are then told the result on the component.
        if (selector.isValid())
            selector.component.scheduleMT(new NotifyTask(this, selector.allChannels(), result));
    }

    static SocketSelector getSelector(SelectorTask task) {
        return task.selector;
    }
}
