package prirono;

/** A task run on request (see AbstractNonLogging.runTask). */
public interface ScheduledTask extends Runnable {
}
