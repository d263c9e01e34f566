package prirono;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * A java.nio selector of one component. Its own thread (a SelectorTask) waits for ready sockets
 * and hands each to the component's thread, which calls the channel's listeners. Registrations
 * and interest changes are queued for the selector thread.
 */
public abstract class SocketSelector implements ComponentResource {
    public final SyncTSComponent component;
    final SelectorSource source;
    final Object lock = new Object();
    final HashSet<SelectorChannel> channels = new HashSet<SelectorChannel>();
    final Selector nioSelector;
    private final ArrayList<SelectorChannel> updates = new ArrayList<SelectorChannel>();
    private final SelectorTask thread;
    private boolean valid = true;

    protected SocketSelector(SelectorSource source, SyncTSComponent component) throws IOException {
        this.source = source;
        this.component = component;
        this.nioSelector = Selector.open();
        this.thread = new SelectorTask(this);
        thread.launch();
    }

    public SyncTSComponent getComponent() {
        return component;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    final void add(SelectorChannel channel) {
        synchronized (lock) {
            channels.add(channel);
        }
        update(channel);
    }

    /** Queues a registration or interest change for the selector thread. */
    final void update(SelectorChannel channel) {
        synchronized (lock) {
            if (!updates.contains(channel))
                updates.add(channel);
        }
        nioSelector.wakeup();
    }

    /** Selector thread: applies queued registrations and interest changes. */
    final void applyUpdates() {
        SelectorChannel[] todo;
        synchronized (lock) {
            todo = updates.toArray(new SelectorChannel[updates.size()]);
            updates.clear();
        }
        for (int i = 0; i < todo.length; i++) {
            SelectorChannel ch = todo[i];
            boolean known;
            synchronized (lock) {
                known = channels.contains(ch);
            }
            if (ch.isClosed() || !known)
                continue;
            try {
                if (ch.selectionKey == null || !ch.selectionKey.isValid())
                    ch.selectionKey = ch.socket().channel().register(nioSelector, ch.interestOps(), ch);
                else
                    ch.selectionKey.interestOps(ch.interestOps());
            } catch (IOException ex) {
                component.scheduleMT(new NotifyChannel(ch, Failures.create(40102, ex.getMessage())));
            } catch (RuntimeException ex) {
                component.scheduleMT(new NotifyChannel(ch, Failures.create(40102, String.valueOf(ex))));
            }
        }
    }

    /** Selector thread: a socket is ready; its interest is off until the component handled it. */
    final void selected(final SelectionKey key) {
        final SelectorChannel ch = (SelectorChannel) key.attachment();
        final int ready = key.readyOps();
        key.interestOps(0);
        component.scheduleMT(new Runnable() {
            @Override
            public void run() {
                ch.onSelected(ready);
            }

            @Override
            public String toString() {
                return "ready " + ready + " on " + ch;
            }
        });
    }

    final SelectorChannel[] allChannels() {
        synchronized (lock) {
            return channels.toArray(new SelectorChannel[channels.size()]);
        }
    }

    static void reportResult(SocketSelector selector, PrioritizedTask result) {
        Logger.log("Selector of " + selector.component + " ended: " + result, 10, "TcpSel");
    }

    /** Removes an item: the selector itself (it closes and is made again on next use) or a channel. */
    static void remove(SocketSelector selector, Object item) {
        if (item == selector) {
            selector.valid = false;
            try {
                selector.nioSelector.close();
            } catch (IOException ex) {
                Logger.logDetail(ex, "Closing selector", 20, "TcpSel");
            }
        } else {
            synchronized (selector.lock) {
                selector.channels.remove(item);
            }
        }
    }

    /** Shuts a channel down on the component's thread. */
    private static final class NotifyChannel implements Runnable {
        private final SelectorChannel channel;
        private final PrioritizedTask reason;

        NotifyChannel(SelectorChannel channel, PrioritizedTask reason) {
            this.channel = channel;
            this.reason = reason;
        }

        @Override
        public void run() {
            channel.shutdown(reason);
        }
    }
}
