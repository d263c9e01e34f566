package prirono;

/**
 * An operation that pumps between channels in steps: each process call moves what it can and
 * enters a state (10000 waiting for a channel, 10006 held) or finishes with a final code. It
 * attaches the channels it uses, and claims those it will close.
 */
public abstract class StreamOperation extends BaseOperation {
    protected int currentState = ComponentStates.CREATED;
    private final java.util.ArrayList<Object> attached = new java.util.ArrayList<Object>(2);
    private final java.util.ArrayList<Object> claimed = new java.util.ArrayList<Object>(1);

    protected StreamOperation(SyncTSComponent component) {
        super(component);
    }

    @Override
    protected void onStart() {
        currentState = ComponentStates.RUNNING;
        process();
    }

    protected abstract void process();

    protected final int enterState(int newState) {
        int previous = currentState;
        currentState = newState;
        return previous;
    }

    /** Runs process again once the channel is ready. */
    protected final void waitFor(OctoChannel channel, ReadyListener listener) {
        channel.setReadyListener(listener);
    }

    protected final void attach(Object channel) {
        if (!attached.contains(channel))
            attached.add(channel);
    }

    protected final void detach(Object channel) {
        attached.remove(channel);
        if (channel instanceof OctoChannel)
            ((OctoChannel) channel).setReadyListener(null);
    }

    protected final void claim(Object channel) {
        if (!claimed.contains(channel))
            claimed.add(channel);
    }

    protected final boolean release(Object channel) {
        return claimed.remove(channel);
    }

    @Override
    protected void onComplete() {
        for (int i = 0; i < attached.size(); i++)
            if (attached.get(i) instanceof OctoChannel)
                ((OctoChannel) attached.get(i)).setReadyListener(null);
        // Channels still claimed are closed with the operation.
        Object[] left = claimed.toArray();
        claimed.clear();
        for (int i = 0; i < left.length; i++)
            if (left[i] instanceof OctoChannel)
                ((OctoChannel) left[i]).closeChannel();
    }
}
