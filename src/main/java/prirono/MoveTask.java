/*
 * Runs on the target component to re-register a moved TCP channel: it finds the target's selector
 * for the channel's selector source, wraps the same underlying channel for it and passes it, with
 * the carried bytes, to the listener.
 */
package prirono;

import java.io.IOException;
import prirono.util.OctoBuffer;

/** On the target component: registers the moved channel with that component's selector. */
final class MoveTask implements Runnable {
    private final WrappedTcpChannel channel;
    private final SyncTSComponent component;
    private final MoveListener listener;
    private final OctoBuffer buffer;

    MoveTask(WrappedTcpChannel channel, SyncTSComponent component, MoveListener listener, OctoBuffer buffer) {
        this.channel = channel;
        this.component = component;
        this.listener = listener;
        this.buffer = buffer;
    }

    @Override
    public void run() {
        SocketSelector target = component.getSelector((SelectorSource) WrappedTcpChannel.getSelector(channel).source);
        // With no matching selector, the raw channel is closed and the listener is never called.
        if (target == null) {
            Logger.log("No selector in " + component + " to move " + channel + " to", 10, "TcpSel");
            WrappedTcpChannel.getChannel(channel).close();
            return;
        }
        try {
            WrappedTcpChannel moved = new WrappedTcpChannel(target, WrappedTcpChannel.getChannel(channel), true);
            listener.onMoved(buffer, moved);
        } catch (IOException ex) {
            Logger.logDetail(ex, "Cannot move " + channel, 10, "TcpSel");
            WrappedTcpChannel.getChannel(channel).close();
        }
    }
}
