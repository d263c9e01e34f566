package prirono;

/** Something that ends with a stop value; STOP means a plain stop. */
public interface StopSource {
    Object STOP = StopState.STOP;

    Object getStopValue();
}
