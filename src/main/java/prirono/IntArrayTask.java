/*
 * Defers a call to handleIndices on a TimedOperation with a fixed index array, so that the call
 * can run later as a Runnable.
 */
package prirono;

public class IntArrayTask implements Runnable {

    private final TimedOperation target;
    private final int[] indices;

    IntArrayTask(TimedOperation target, int[] indices) {
        this.target = target;
        this.indices = indices;
    }

    @Override
    public void run() {
        target.handleIndices(indices);
    }
}
