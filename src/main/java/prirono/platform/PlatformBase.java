/*
 * Empty abstract base that adds no members to BaseSystemInfo.
 */
package prirono.platform;

import prirono.BaseSystemInfo;

public abstract class PlatformBase extends BaseSystemInfo  {
}
