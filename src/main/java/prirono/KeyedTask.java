package prirono;

/** A runnable that compares equal by what it acts on, so a set keeps one per target. */
public interface KeyedTask extends Runnable {
}
