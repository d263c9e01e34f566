// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). DefaultBandwidthMeter: estimates the bitrate from all bytes
// moved by the data sources it listens to, once at least 100 ms or 64 KiB of transfers were seen.
package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {

    private static final long MIN_ELAPSED_NANOS = 100000000L;
    private static final long MIN_BYTES = 64 * 1024;

    private final Map<DataSource, Long> transferStarts = new HashMap<DataSource, Long>();
    private long totalBytes;
    private long totalNanos;
    private long pendingBytes;

    public DefaultBandwidthMeter() {
    }

    @Override
    public synchronized long getBitrateEstimate() {
        if (totalNanos < MIN_ELAPSED_NANOS && totalBytes < MIN_BYTES || totalNanos == 0) {
            return NO_ESTIMATE;
        }
        return totalBytes * 8L * 1000000000L / totalNanos;
    }

    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec) {
        transferStarts.put(source, System.nanoTime());
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, int bytesTransferred) {
        pendingBytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(DataSource source) {
        Long start = transferStarts.remove(source);
        if (start != null) {
            totalNanos += System.nanoTime() - start;
            totalBytes += pendingBytes;
        }
        pendingBytes = 0;
    }
}
