package prirono;

/** Something that can be asked to stop. */
public interface StopHandler {
    void stop(StopRequest request);
}
