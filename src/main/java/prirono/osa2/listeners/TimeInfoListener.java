/*
 * Gets the answer to a time info request, either live or on-demand.
 */
package prirono.osa2.listeners;

import prirono.osa2.TimeInfo;

public interface TimeInfoListener {
    void gotTimeInfo(TimeInfo info);
}
