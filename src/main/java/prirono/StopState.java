/*
 * Result state that pairs a code with a value. STOP holds SUCCESS with Done.RESULT, and handling a
 * chain node does nothing.
 */
package prirono;

public final class StopState extends ResultState implements ChainHandler {

    public StopState(int code, Object value) {
        this.code = code;
        this.value = value;
    }
    public static final StopState STOP = new StopState(ComponentStates.SUCCESS, Done.RESULT);

    @Override
    public final void handle(ChainNode systemServices) {
    }
}
