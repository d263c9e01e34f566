/*
 * Supplies the current time as a long; WatchdogThread measures intervals with it.
 */
package prirono;

public interface Clock {

    long now();
}
