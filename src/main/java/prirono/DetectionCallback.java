package prirono;

/** Reads the finished ipv4only.arpa lookup on the detector's thread. */
final class DetectionCallback implements Runnable {
    private final Ipv6PrefixDetector detector;

    DetectionCallback(Ipv6PrefixDetector detector) {
        this.detector = detector;
    }

    @Override
    public void run() {
        detector.component.scheduleLocal(new IPv6PrefixResolver(detector));
    }
}
