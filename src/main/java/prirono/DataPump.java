/*
 * Repeatedly calls the channel's readAll with the buffer until the buffer is empty, adding up the
 * bytes moved, then finishes with the configured final state. When the channel moves nothing, the
 * pump registers a ready listener and continues in process on the next callback. With the ready
 * flag set, the pump claims the channel up front and, after a successful finish, closes, releases
 * and detaches it.
 */
package prirono;

import prirono.util.ByteSource;

/**
 * 
 * Pumps the content of a buffer into a channel.
 *
 */
public final class DataPump extends StreamOperation {
    private final OctoChannel source;
    private final ByteSource buffer;
    public Runnable onFailure;

    /**
     * 
     * State reported once the buffer is drained:
     * 40001 finishes the pump, 10006 holds it
     */
    private int state = ComponentStates.SUCCESS;

    private long totalBytes;

    private boolean ready;
    private final ReadyListener handler = new PumpListener(this);

    @Override
    protected final void process() {
        // A non-terminal result becomes the current state: RUNNING waits on the channel, and HELD
        // runs onFailure when one is set.
        int stateAfter = readLoop();

        if (StateCodes.isTerminal(stateAfter))
            handleState(stateAfter);
        else {
            enterState(stateAfter);
            if (currentState == ComponentStates.RUNNING)
                waitFor(source, handler);
            else if (currentState == ComponentStates.HELD && onFailure != null) onFailure.run();
        }
    }

    private void handleState(final int stateAfter) {
        // The channel is torn down only after a successful finish of a pump built with ready set;
        // any other terminal state just finishes.
        if (stateAfter == ComponentStates.SUCCESS && ready) {
            source.closeChannel();
            release((Operation) source);
            detach(source);
            Channels.notifyReleased(source);
        }

        finish(stateAfter);
    }

    public DataPump(final OctoChannel src, final ByteSource dest) {
        this(src, dest, false);
    }

    /**
     * @param ready Set true to close and release the
     * channel once the pump finishes
     */
    public DataPump(final OctoChannel src, ByteSource dstBuffer, boolean ready) {
        super(src.getComponent());
        source = src;
        buffer = dstBuffer;
        attach(source);
        this.ready = ready;

        if (ready) claim(src);
    }

    public int readLoop() {
        while (!isDone()) {
            final int stateBeforeRead = source.readAll(buffer);

            // A zero or negative count ends this pass without adding to totalBytes.
            if (stateBeforeRead <= 0)
                return ComponentStates.RUNNING; // wait until the channel is ready again

            totalBytes += stateBeforeRead;
        }

        // Reached only once the buffer is empty, so a buffer that starts empty returns the final
        // state without calling the channel.
        return state;
    }

    protected boolean isDone() {
        return buffer.isEmpty();
    }

    public final void checkFailure() {
        // Re-runs the pump only while it is held, so switching the mode back to SUCCESS lets a
        // held pump finish.
        if (currentState == ComponentStates.HELD) process();
    }

    public final void setMode(final boolean on) {
        state = on ? ComponentStates.SUCCESS : ComponentStates.HELD;
        checkFailure();
    }

    public final long getTotalBytes() {
        return totalBytes;
    }

    static void applyState(final DataPump pump, final int stateAfter) {
        pump.handleState(stateAfter);
    }

    static int enterState(final DataPump pump, final int stateAfter) {
        return pump.enterState(stateAfter);
    }

    static int getState(final DataPump pump) {
        return pump.currentState;
    }

    static OctoChannel getSource(final DataPump pump) {
        return pump.source;
    }
}
