package prirono;

/** A source of the octo time (the clock of the owner factory) and of the cached loop time. */
public interface OctoTimeSource {
    long getOctoTime();

    long getTime();
}
