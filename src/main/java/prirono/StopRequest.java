package prirono;

/** A request to stop, carrying the result code and reason the stopped party ends with. */
public interface StopRequest extends PrioritizedTask {
    StopRequest NORMAL = new StopState(ComponentStates.SUCCESS, Done.RESULT);
}
