/*
 * Writes one block per live thread, taken from a single Thread.getAllStackTraces snapshot, in that
 * map's order. Each block is the thread's name and state followed by one "at" line per frame,
 * ended by a newline.
 */
package prirono.collect;

import java.util.Map;

/** The stacks of all live threads as text. */
public final class ThreadDump {
    private ThreadDump() {
    }

    public static String dumpAllThreads() {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            b.append("Thread ").append(t.getName()).append(" (").append(t.getState()).append(')');
            StackTraceElement[] trace = e.getValue();
            for (int i = 0; i < trace.length; i++)
                b.append("\n\tat ").append(trace[i]);
            b.append('\n');
        }
        return b.toString();
    }
}
