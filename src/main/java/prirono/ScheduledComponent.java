/*
 * Component that can be started once and has one reusable timer task. start moves from CREATED to
 * RUNNING before calling the startDetection hook, so later calls do nothing. armTimer builds the
 * timer task on first use and schedules it on the owning component after the delay, while
 * cancelAll cancels the timer and any tracked tasks through that component.
 */
package prirono;

import prirono.collect.util.HashSet;
import prirono.collect.util.IIterator;

public class ScheduledComponent extends ComponentBase implements Startable {
    private Runnable timerTask;
    private HashSet tasks;

  public ScheduledComponent (SyncTSComponent component) {
        super(component);

    state = ComponentStates.CREATED;
  }

  @Override
  public final void start() {
    if(state == ComponentStates.CREATED) {
      enter(ComponentStates.RUNNING);
      this.startDetection();
    }
  }

  /** start detection */
    protected void startDetection() {
    // empty by default, override me
    }

  @Override
  protected void cancelAll() {

    if(this.tasks != null) {
      for(IIterator i = this.tasks.keyIterator(); i.hasNext();)
        this.component.cancel((Runnable) i.next());

    }
    if(timerTask != null)
      this.component.cancel(timerTask);

  }

  public final void armTimer(int delay) {
    if(!isShutdown()){
      if(this.timerTask == null)
        this.timerTask = this.taskRunnable(TimerKinds.FIRE);
      // Refreshes the component's cached now, which scheduleDelayed adds the delay to.
      this.component.currentTime();
      this.component.scheduleDelayed((long) delay, this.timerTask);
    }

  }

  protected final void schedule(Runnable task) {
    this.component.scheduleLocal(task);
  }
}
