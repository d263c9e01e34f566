/*
 * Empty abstract timer base adding no members to BaseTimer.
 */
package prirono.platform;

import prirono.BaseTimer;

public abstract class PlatformTimer extends BaseTimer
{
}
