package prirono;

/** A request to stop, carrying the result code and reason the stopped party ends with. */
public interface StopRequest extends PrioritizedTask {
    StopRequest NORMAL = new StopState(40001, Done.RESULT);
}
