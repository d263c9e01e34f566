package prirono;

import prirono.collect.util.HashArraySet;
import prirono.collect.util.IIterator;

/** A set of things to do later.
  Once the set has been run, added tasks are run immediately.
*/
public final class RunnableSet implements Runnable {

    private HashArraySet entries = new HashArraySet(4);

  /** Set the runnable, but not run yet. If the set has been run, the
    runnable will be run immediately
  */
    public boolean register(Runnable runnable){
    // Unlike registerOrRun, this adds at the front, so the runnable runs before those already
    // registered. Returns false when it ran at once.
    boolean res = false;
    if(runnable == null)
      Assertions.check(false, "Cannot add an null as runnable");
    if(entries == null)
      runnable.run();
    else
      res = entries.addFirst(runnable);
    return res;
  }

  /** Set the runnable, but not run yet. If the set has been run, the
    runnable will be run immediately
  */
    public boolean registerOrRun(Runnable runnable){
    // Adds at the end, so the runnable runs after those already registered.
    boolean result = false;
    if(runnable == null)
      Assertions.check(false, "Cannot add an null pointer as runnable");
    if(entries == null)
      runnable.run();
    else
      result = entries.addLast(runnable);
    return result;
  }

  /** Run all registered runnables. Once the set has been run,
    later registrations are run at once.
  */
  @Override
  public void run(){
    // entries is cleared before any runnable runs. That way registrations made from inside a
    // runnable run at once instead of joining this pass. An empty set still counts as run.
    if(entries != null)
      if(entries.isEmpty())
        entries = null;
      else
        if(entries.size() == 1) {
          Runnable runnable = (Runnable) entries.getFirstKey();
          entries = null;
          runnable.run();
        } else {
          IIterator iterator = entries.orderedIterator();
          entries = null;
          while(iterator.hasNext())
            ((Runnable) iterator.next()).run();
        }

  }

  /** Has the set been run. */
  public boolean isEmpty(){
    return this.entries == null;
  }

  /**
   * Does nothing once the set has run.
   */
  public boolean unregister(Runnable runnable){
    boolean result = false;
    if(runnable == null)
      Assertions.require(false, "Asked to unregister a null pointer?");
    if(entries != null)
      result = entries.remove(runnable);
    return result;
  }
}
