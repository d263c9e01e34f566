/*
 * SyncObject that SyncTSComponent.create uses when no sync object is given. Time comes from the
 * socket system, timedEnter waits out the interval and then reports success, and tryEnter wakes
 * the idler and reports failure.
 */
package prirono;

public final class DefaultSyncObject extends SyncObject {

    @Override
    public boolean tryEnter(Monitor key){
    wakeIdler();
    return false;
  }

    private final SocketSystem socketSystem;
  @Override
  public boolean timedEnter(Monitor key, long maxIntervalMs){
    this.waitFor(maxIntervalMs);
    return true;
  }

  @Override
  public final long now (){
    return socketSystem.now();
  }

  public DefaultSyncObject(SocketSystem ss){
    this.socketSystem = ss;
  }

  @Override
  public String toString(){
    return "Default sync object";
  }

}
