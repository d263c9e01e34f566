package prirono;

/**
 * A named daemon thread of the library. run calls execute, whose default runs runWatchdog, so
 * subclasses override the one they are.
 */
public abstract class WorkerThread extends Thread {

    protected WorkerThread(String name) {
        super(name == null ? "prirono" : name);
        setDaemon(true);
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (RuntimeException ex) {
            Logger.logDetail(ex, "Thread " + getName() + " ended by exception", 5, "thread");
            throw ex;
        }
    }

    public void execute() {
        runWatchdog();
    }

    public void runWatchdog() {
    }

    public final void launch() {
        start();
    }

    public final void startThread() {
        start();
    }

    /** Sleeps the given time; an interrupt ends the sleep early. */
    protected static void sleepFor(long ms) {
        try {
            Thread.sleep(Math.max(0L, ms));
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** The current thread, or null when it is not a WorkerThread. */
    public static WorkerThread current() {
        Thread t = Thread.currentThread();
        return t instanceof WorkerThread ? (WorkerThread) t : null;
    }

    public static String currentName() {
        return Thread.currentThread().getName();
    }

    /** This thread's stack as text, or null when it is not alive. */
    public String getStackDump() {
        if (!isAlive())
            return null;
        StackTraceElement[] trace = getStackTrace();
        StringBuilder b = new StringBuilder("Thread ").append(getName()).append(':');
        for (int i = 0; i < trace.length; i++)
            b.append("\n\tat ").append(trace[i]);
        return b.toString();
    }
}
