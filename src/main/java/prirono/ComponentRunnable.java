/*
 * Job that, when run, adds one component to a watchdog thread's watched collection while holding
 * that watchdog thread's lock.
 */
package prirono;

public class ComponentRunnable implements Job {

    final WatchdogThread watchdogThread;
    private final SyncTSComponent component;
  @Override
  public void run(){
    synchronized(WatchdogThread.lockOf(this.watchdogThread)) {
      WatchdogThread.watchedOf(this.watchdogThread).add(this.component);
    }
  }

  ComponentRunnable(WatchdogThread watchdogThread, SyncTSComponent component){
    super();
    this.watchdogThread = watchdogThread;
    this.component = component;
  }
}
