/*
 * Serialises platform info into buf as four C strings and a zigzag long, then backpatches the
 * length at the start mark.
 */
package prirono.platform;

import prirono.util.OctoBuffer;

public final class PlatformSetup
{
    public static void fillInfo(OctoBuffer buf)
    {
        long markedPosition = buf.markPosition();
        writeString(buf,PlatformConfig.getName());
        writeString(buf,"1603210@v332");
        writeString(buf,"v332");
        writeString(buf,"android-sdk");
        buf.writeZigZagLong(1458576686138L);
        buf.backpatchLength(markedPosition);
    }

    private static int writeString(OctoBuffer buf,String s)
    {
        // Null is written as an empty string so the field count stays fixed.
        return buf.writeCString((s != null) ? s : "");
    }
}
