/*
 * Runs one component's tasks on its own worker thread and lets other threads hand work in. Code on
 * the work thread uses scheduleLocal, scheduleWithPriority, scheduleLast, scheduleNow and the
 * timer methods, which fill the local, priority, late and timer queues without locking. Other
 * threads use scheduleMT, which appends to mtQueue under the sync object and signals the idler.
 * Time is cached in now and refreshed by updateTime, and each new timer gets a due time after
 * lastDue. checkBusyLoop compares progress counters between calls to find a worker that made no
 * progress.
 */
package prirono;

import prirono.collect.util.CircularArrayList;
import prirono.collect.util.Comparators;
import prirono.collect.util.HashMap;
import prirono.collect.util.LruMap;
import prirono.util.DurationFormat;
import prirono.util.IdPool;
import prirono.util.LevelArray;
import prirono.util.OctoTimeFormat;
import prirono.util.OneShotListener;
import prirono.util.Tasks;
import prirono.util.TextBuilder;

/**  A general tool for running code in an prirono TimeSource,
  and also that supplies a safe way to pass messages in/out of other threads.
*/
public final class SyncTSComponent extends AbstractComponent implements Clock, OctoTimeSource, StopHandler {
    /**
     * Lock identity for the static allComponents map, handed out through getAllComponentsKey.
     */
    final private static Monitor allComponentsKey = Monitor.of("SyncTSComponent.allComponents");

  private static final HashMap allComponents = new HashMap();
    /**
     * Id pool shared by every instance and reached through getIdPool.
     */
    private static final IdPool idPool = new IdPool(1);

    private SystemContext systemContext;
    Scheduler scheduler;
  String label;

   /**
    * Set by start; until then isWorkThread compares the current worker against null.
    */
   WorkerThread workThread;

   private long pendingTime;
  /**
   * Counter snapshots from the previous checkBusyLoop, used to report how many slices and tasks
   * ran in between.
   */
  private long lastSlices, lastTasks;

  /**
   * now is the cached time from the sync object, changed only by updateTime; timer due times are
   * computed from it.
   */
  long now, offset;
  /**
   * Assigned only in start, so getOctoTime and isRunning depend on start having run.
   */
  AbstractNonLogging clock;

  final OneShotListener listeners = new OneShotListener(true);

  /**
   * Wraps the binding as a task and queues it on the scheduler. It then gives the binding a
   * runnable that removes that same task, so the binding can withdraw it later.
   */
  public void bindTo(Bindable binding){
    this.assertThread();
    Runnable runnable = Tasks.wrap(binding, scheduler);
    scheduler.enqueue(runnable);
    binding.bindRunnable(Tasks.removeTask(scheduler, runnable));
  }

  /** Logs and hands over to the watchdog if no slice has passed since the
    last call. Returns true if the working thread is not idling.
  */
    boolean checkBusyLoop(int consideredTime, boolean crashSystem){
    boolean running = false;
    String stackDump = null;
    Job job = null;
    // Before start, or without a worker, nothing is checked and false is returned.
    if(state != ComponentStates.CREATED && workThread != null) {
      synchronized(syncObject) {
        // An unchanged slice marker counts as a busy loop only when crashSystem is set; any other
        // outcome resets the streak. For example, markers 41 and 41 with crashSystem true log a
        // report and raise busyLoops from 2 to 3.
        if(crashSystem &&  sliceMarker == lastSliceMarker) {
          stackDump = workThread.getStackDump();
          Logger.log
            (this + " seems to be busy looping.\n" +
             (slices - lastSlices) +
               " slices in last " +
               consideredTime + " ms.\n" +
      (tasksStarted - lastTasks) +
               " tasks started in last " +
               consideredTime + " ms.\n" +
             (idling ? "Working thread claims to be idling\n" : ""
             ) + "Idler is " + idler + "\n" + "Last task started is " + lastTask + (stackDump == null ? "" : "\n" + stackDump + "\n(Deobfuscation file: android-sdk-1603210@v332.map)")
, 12, "syncts");
          busyLoops++;
          // The last argument is true when no task started since the previous check, which the
          // watchdog treats as a blocked component.
          job = watchdog.detect(this, stackDump, busyLoops, tasksStarted == lastTasks);
        } else {
          busyLoops = 0;
        }
        // The snapshots are taken on every call, so the next check measures only the time since
        // this one.
        lastSliceMarker = sliceMarker;
        lastSlices = slices;
        lastTasks = tasksStarted;
        // An idling worker is signalled so that it wakes, and the method reports running only when
        // the worker was not idling.
        if(idling)
          idler.signal(syncObject);
        running = !idling;
      }
      // The job runs after the sync lock is released.
      if(job != null)
          job.run();
        }
    return running;
  }

  static ErrorHandler getErrorHandler(SyncTSComponent component){
    return component.errorHandler;
  }

  /**
   * Starts at -1 so the first check cannot match sliceMarker, which starts at 0.
   */
  private long lastSliceMarker = -1;
   /**
    * While this is positive, each scheduleLocal, scheduleWithPriority or off-thread scheduleMT
    * call logs itself and lowers it by one. The watchdog sets it to 10, so the next ten such calls
    * are traced.
    */
   int busyCount = 0;
   private boolean initialized = false;
   /**
    * shutdown makes resolve return null; immortal only adds a log line when the component shuts
    * down.
    */
   boolean
    shutdown = false,
    immortal = false;
    boolean deferredStart = false;
     /**
      * Resources cached per factory by resolve.
      */
     final HashMap resources;

  public void start(Scheduler scheduler){
    // setState returns the previous state; anything other than CREATED means a repeated start or a
    // component already shut down, and that case is only logged.
    if(setState(ComponentStates.RUNNING) != ComponentStates.CREATED) {
      Logger.log(this + " is started twice or shutdown already: " + describeState(), 5, "syncts");
      return;
    }

    this.clock = socketSystem.getOwnerFactory();
    this.scheduler = scheduler;
    // The worker is created before activate, and its thread starts only if activate returns true.
    workThread = new ComponentWorker(this);
    if(this.activate(this))
      workThread.startThread();
  }


    private int pendingCount = 0;
    private boolean flagged = false;
   private ErrorHandler errorHandler = new ComponentErrorHandler(this);

    /**
     * Read under syncObject by checkBusyLoop to decide whether the idler must be signalled.
     */
    boolean idling = false;
  /**
   * Progress counters; checkBusyLoop compares sliceMarker with its last snapshot and reports the
   * change in slices and tasksStarted.
   */
  long sliceMarker = 0, slices = 0, tasksStarted = 0;
   Runnable lastTask = null;

   private int busyLoops = 0;
   /**
    * Watchdog singleton that checkBusyLoop hands each detected busy loop to.
    */
   private Watchdog watchdog = Watchdog.INSTANCE;

  public void scheduleWithPriority(int priorityLevel, Runnable runnable){
    Assertions.checkNotNull(runnable);
    this.assertThread();
    if(busyCount > 0){
      Logger.log("Scheduling " + runnable + " in " + this.name, 148, "syncts");
      busyCount--;
    }
    // Negative levels go to the local queue, levels 0 to 3 to priorityLevels and 4 or more to the
    // late queue; for example, level 2 fills slot 2 and level 7 goes to lateQueue.
    if(priorityLevel < 0) {
      this.localQueue.addLast(runnable);
    } else
    if(priorityLevel < 4)
      this.priorityLevels.putAtLevel(priorityLevel, runnable);
    else
      this.lateQueue.append(runnable);
  }

  private void markShutdown(){
    this.assertThread();
    shutdown = true;
  }

  public long currentTime(){
    this.assertThread();
    return this.updateTime();
  }

  /**
   * The scheduler's release task is posted through scheduleMT before the base shutdown, so this
   * works from any thread. An immortal component still shuts down and only logs.
   */
  @Override
  protected Object shutdown(int code, Object reason){
    if(immortal)
      Logger.log(this + " should be immortal but shuts down now with " + reason, 5, "syncts");
    if(scheduler != null)
      scheduleMT(Tasks.releaseTask(scheduler));
    return super.shutdown(code, reason);
  }

    /**
     * Private; create supplies the defaults. The sync object also serves as the idler, the state
     * starts at CREATED, and the component attaches itself to a watchdog thread before the
     * constructor returns.
     */
    private SyncTSComponent(SocketSystem socketSystem, String name, int priority, SyncObject syncObject, Owner owner){
    super(syncObject);
    this.syncObject = syncObject;
    this.idler = syncObject;

    this.resources = new HashMap(5);
    this.priority = priority;
    this.socketSystem = socketSystem;
    this.name = name;

    this.owner = owner;

    this.parentLink = null;
    this.setState(ComponentStates.CREATED);

    this.watchdogThread = WatchdogThread.attach(this);
  }

  /**
   * Adds to the one-shot listener set instead of any queue.
   */
  public void scheduleNow(Runnable runnable){
    this.assertThread();
    listeners.add(runnable);
  }

  static Monitor getAllComponentsKey(){
    return allComponentsKey;
  }

    /**
     * Lock for mtQueue, idling and the busy-loop counters, and the time source for updateTime.
     */
    final SyncObject syncObject;
    private Idler idler;
  final SocketSystem socketSystem;

  /**
   * On the work thread this is scheduleLocal. Otherwise the task is appended to mtQueue under
   * syncObject and the idler is signalled. The result is false only when the component is already
   * shut down, and the task is then dropped.
   */
  public boolean scheduleMT(Runnable runnable){
    boolean result = true;
    if(this.isWorkThread()) {
      this.scheduleLocal(runnable);
    } else {
      if(busyCount > 0){
        Logger.log("Scheduling(MT) " + runnable + " in " + this.name, 148, "syncts");
        busyCount--;
      }
      boolean signal;
      SyncObject lock;
      lock = this.syncObject;
      synchronized(lock) {
        if(isShutdown()){
          Logger.log("Someone did a scheduleMT after " + this + " is shutdown: " + runnable, 10, "syncts");
          return false;
        }
        mtQueue.addLast(runnable);
        signal = idler.signal(this.syncObject);
      }
      // The log is written outside the lock and only when signal returned true.
      if(signal)
        Logger.log("Scheduled(MT) " + runnable + " in " + this.name, 148, "syncts");
    }
    return result;
  }

  /**
   * Clearing cachedOctoTime makes the next getOctoTime read the clock again.
   */
  private long updateTime(){
    now = syncObject.now();
    cachedOctoTime = -1;
    return now;
  }

  static Idler getIdler(SyncTSComponent component){
    return component.idler;
  }

    int priority;
  public boolean isStarted(){
    return state != ComponentStates.CREATED;
  }

  /**
   * A missing sync object becomes a DefaultSyncObject over the socket system, and a missing owner
   * is created from the owner pool with 5 and the name. The socket system adopts the component
   * before it is returned.
   */
  public static final SyncTSComponent create(SocketSystem socketSystem, String name, int priority, SyncObject syncObject, Owner owner){
    SyncObject s = syncObject == null ? new DefaultSyncObject(socketSystem) : syncObject;
    Owner controller = owner == null ? socketSystem.getOwnerPool().createOwner(5, name) : owner;
    SyncTSComponent result = new SyncTSComponent(socketSystem, name, priority, s, controller);
    socketSystem.adopt(result);
    return result;
  }

  private final Owner owner;
  private final StoredValue parentLink;

  final WatchdogThread watchdogThread;

  public void scheduleAfterSlices(long when, int slicesFromNow, Runnable runnable){
    this.assertThread();
    // Due is the later of when and now plus slicesFromNow, then moved past lastDue; for example,
    // now 1000, when 1002 and 5 slices give 1005, which becomes 1011 if lastDue is 1010.
    long due = Math.max(when, this.now + (long) slicesFromNow);
    due = due <= this.lastDue ? this.lastDue + 1 : due;
    this.timers.put(runnable, Long.valueOf(due));
  }

  /**
   * lastOctoTime is the last value returned, and cachedOctoTime is -1 when the clock must be read
   * again.
   */
  long lastOctoTime = -1, cachedOctoTime = -1;

  @Override
  public long getOctoTime(){
    this.assertThread();
    if(cachedOctoTime < 0)
      cachedOctoTime = clock.getLength();
    // A value below the previous one is logged with both values and the clock's details, but it is
    // still returned and remembered.
    if(cachedOctoTime < this.lastOctoTime) {
      TextBuilder result = new TextBuilder();
      result.appendNullable("Octotime went backwards from: " + OctoTimeFormat.format(this.lastOctoTime) +
      " (" +
      this.lastOctoTime +
      ") to: " +
      OctoTimeFormat.format(cachedOctoTime) +
      "(" +
      cachedOctoTime +
      ")");
      clock.writeNoLogInfo(result);
      Logger.log(result, 5, "syncts");
    }
    this.lastOctoTime = cachedOctoTime;
    return cachedOctoTime;
  }

  @Override
  public void stop(StopRequest request){
    // setState returns the previous state; components that are final or already stopping are left
    // alone.
    int previous = setState(ComponentStates.STOPPING);
    if(!ComponentStates.isFinal(previous) && previous != ComponentStates.STOPPING) {
      Logger.log(this + " was stopped", 15, "syncts");
      // A component that never started handles the request at once, which requires the request to
      // be a PrioritizedTask. A running component gets a StopTask posted through scheduleMT, so
      // stop can be called from any thread.
      if(previous == ComponentStates.CREATED)
        handleTask((PrioritizedTask) request);
      else
        scheduleMT(new StopTask(this, request));
    }
  }

  public void scheduleDelayed(long delay, Runnable runnable){
    this.assertThread();
    // Delays over 2592000000 ms, which is 30 days, fail the assertion.
    if(delay > 2592000000L) {
      Assertions.require(false, "Attempt to schedule with a delay of " + DurationFormat.formatCompact(delay));
    }
    // A negative delay counts as zero; for example, now 500 and delay -20 give 500, which becomes
    // lastDue + 1 unless it is already later.
    long due = this.now + Math.max(0L, delay);
    due = due <= this.lastDue ? this.lastDue + 1 : due;
    this.timers.put(runnable, Long.valueOf(due));
  }

  public String toString(){
    return "component '" + this.name + "'";
  }

  /**
   * Queues a WrappedOperation over this component on the one-shot listeners.
   */
  public void startDeferred(){
    this.scheduleNow(new WrappedOperation(this, this));
  }

  @Override
  public boolean isRunning(){
    return clock.isRunning();
  }

  static boolean dispatchMessage(SyncTSComponent component, Message message, String key){
    return component.dispatch(message, key);
  }

  static void setInitialized(SyncTSComponent component, boolean initialized){
    component.initialized = initialized;
  }

  static long getPendingTime(SyncTSComponent component){
    return component.pendingTime;
  }

  /**
   * Returns the cached resource while it is valid. Otherwise it creates and caches a new one,
   * except after shutdown, when it returns null.
   */
  public ComponentResource resolve(ResourceFactory factory){
    this.assertThread();
    ComponentResource result = (ComponentResource) resources.get(factory);
    if(result == null || !result.isValid()) {
      if(shutdown) {
        result = null;
      } else
        if((result = factory.create(this)) != null)
          resources.put(factory, result);
    }
    return result;
  }

  /** Schedule task for running locally */
  public void scheduleLocal(Runnable runnable){
    this.assertThread();
    if(busyCount > 0){
      Logger.log("Scheduling " + runnable + " in " + this.name, 148, "syncts");
      busyCount--;
    }
    this.localQueue.addLast(runnable);
  }

  /**
   * Only logs the thread name and context and never throws, so the calling code continues.
   */
  public void checkThread(Object context){
    if(!this.isWorkThread())
      Logger.log("Wrong working thread '" +
        WorkerThread.currentName() +
        "' for " +
        context +
        " in synctscomponent " +
        this, 5, "syncts");
  }

  public void markImmortal(){
    this.immortal = true;
  }

  /**
   * Built on first call and reused afterwards; the socket system's config holder is passed as the
   * socket core.
   */
  public  SystemContext getSystemContext(){
    if(this.systemContext == null)
      this.systemContext = new SystemContext(socketSystem.getConfigHolder(), this);
    return systemContext;
  }

  public void scheduleLast(Runnable runnable){
    this.assertThread();
    this.lateQueue.append(runnable);
  }

  /**
   * Removes only a pending timer and returns whether one was removed; tasks already in the queues
   * are not affected.
   */
  public boolean cancel(Runnable value){
    return timers.remove(value) != null;
  }

  /** Logs unless the call is made in this component's working thread */
  public void assertThread(){
    if(!isWorkThread())
      checkThread((Object) null);
  }

  static void terminateComponent(SyncTSComponent component, Object result){
    component.terminate(result);
  }

  static boolean isFlagged(SyncTSComponent component){
    return component.flagged;
  }

  public boolean isWorkThread(){
    return WorkerThread.current() == workThread;
  }

  static void setFlagged(SyncTSComponent component, boolean flagged){
    component.flagged = flagged;
  }

  static boolean handleTaskOf(SyncTSComponent component, PrioritizedTask task){
    return component.handleTask(task);
  }

  public Runnable getLastTask(){
    return this.lastTask;
  }

  static long updateTimeOf(SyncTSComponent component){
    return component.updateTime();
  }

  @Override
  public long getTime(){
    this.assertThread();
    return now;
  }

  static void setPendingTime(SyncTSComponent component, long pendingTime){
    component.pendingTime = pendingTime;
  }

  public static final SyncTSComponent create(SocketSystem socketSystem, String name, int priority){
    return create(socketSystem, name, priority, null, null);
  }

  public static final SyncTSComponent create(SocketSystem socketSystem, String name, int priority, Owner owner){
    return create(socketSystem, name, priority, null, owner);
  }

  static void markShutdownOf(SyncTSComponent component){
    component.markShutdown();
  }

   /**
    * Lower bound for new timers: every due time computed by the scheduling methods is at least
    * lastDue + 1.
    */
   long lastDue;
   /**
    * Pending timers keyed by runnable, each with its due time, ordered by natural comparison.
    */
   final LruMap timers = new LruMap(Comparators.NATURAL);
   /**
    * mtQueue is written from other threads only under syncObject; localQueue is filled by the
    * work-thread methods.
    */
   final CircularArrayList localQueue = new CircularArrayList(16), mtQueue = new CircularArrayList(16);
  /**
   * scheduleWithPriority stores levels 0 to 3 here.
   */
  final LevelArray priorityLevels = new LevelArray(5);
    final CircularArrayList lateQueue = new CircularArrayList(0);

  static boolean hasStateOf(SyncTSComponent component, int state){
    return component.hasState(state);
  }

  public Runnable wrapTask(Runnable task){
    return
      new ComponentTask
      (this, task);
  }

  static boolean isInitialized(SyncTSComponent component){
    return component.initialized;
  }

  static Owner getOwner(SyncTSComponent component){
    return component.owner;
  }

  static IdPool getIdPool(){
    return idPool;
  }

  public SocketSystem getSocketSystem(){
    return socketSystem;
  }

  public Job wrapJob(Runnable runnable){
    return new JobTask(this, runnable);
  }

  static HashMap getAllComponents(){
    return allComponents;
  }

  static int getPendingCount(SyncTSComponent component){
    return component.pendingCount;
  }
}
