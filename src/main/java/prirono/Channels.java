package prirono;

import prirono.util.ByteSource;

/** Helpers on channels. */
public final class Channels {
    private Channels() {
    }

    /** Writes as much of the buffer as the channel takes now; returns the count. */
    public static int writeFully(OctoChannel channel, ByteSource data) {
        int total = 0;
        while (!data.isEmpty()) {
            int n = channel.readAll(data);
            if (n <= 0)
                break;
            total += n;
        }
        return total;
    }

    /** Logs that a pump released its channel. */
    public static void notifyReleased(OctoChannel channel) {
        Logger.log("Released " + channel, 20, "socksys");
    }
}
