/*
 * Base for work owned by one SyncTSComponent that turns error codes, payloads, prioritized tasks
 * and messages into Runnable tasks bound to this activity. The codeRunnable and messageRunnable
 * overloads end in a CodeTask or a MessageTask built with this activity as owner, and taskRunnable
 * unwraps a PrioritizedTask into the code and payload for a CodeTask.
 */
package prirono;

public abstract class ComponentActivity extends TaskBase implements Bindable {

  /**
   * Off the work thread, this reports the activity's own description and then has the component
   * log that the wrong thread was used.
   */
  public final void checkWorkThread(){
    if(!component.isWorkThread()) {
      if(!isCancelled()) {
        String s = toString();
        report(s);
        component.checkThread(this);
      }
    }
  }

    protected Runnable taskRunnable(PrioritizedTask prioritizedTask){
    return this.codeRunnable(prioritizedTask.getErrorCode(), prioritizedTask.unwrap());
  }

    public ComponentActivity(SyncTSComponent component){
    super();
    this.component = component;
  }

    protected final Runnable messageRunnable(Message message){
    return messageRunnable(message, "\ueecc", null);
  }

    protected final Runnable messageRunnable(Message message, String key, String description){
    return new MessageTask(this, description, message, key);
  }

    protected final boolean isCancelled(){
    return false;
  }

    /**
     * The payload comes from payloadFor for the same code, and a CodeTask is built from both.
     */
    protected Runnable codeRunnable(int code){
    return this.codeRunnable(code, this.payloadFor(code));
  }

  @Override
  public final SyncTSComponent getComponent(){
    return this.component;
  }

    protected final Runnable messageRunnable(Message message, String key){
    return messageRunnable(message, key, null);
  }

    protected final Runnable codeRunnable(int code, Object payload){
    return new CodeTask(this, code, payload);
  }

    /**
     * Owning component, set once in the constructor; every task created and every thread check
     * here goes through it.
     */
    public final SyncTSComponent component;

}
