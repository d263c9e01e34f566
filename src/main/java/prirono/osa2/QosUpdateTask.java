package prirono.osa2;

/** Retries a qosupdate2 message that had to wait for the minimum interval. */
public class QosUpdateTask implements Runnable {

    final QosStatistics owner;

    QosUpdateTask(QosStatistics owner) {
        this.owner = owner;
    }

    public void run() {
        QosStatistics.triggerQosUpdate(owner, 0, false);
    }
}
