/*
 * Per-component bundle of the socket core and a random source. The root component's context is its
 * own root and wraps a shared Random in a new RandomSource. The context of any other component
 * first gets the root component's context, creating it if needed, and reuses its random source, so
 * all contexts under that root draw from one source.
 */
package prirono;

import java.util.Random;

import prirono.util.ByteCodec;

public final class SystemContext {

    public final SyncTSComponent component;
    public final SocketCore socketCore;
    public final SystemContext root;

    public final RandomSource randomSource;

    public SystemContext(SocketCore socketCore, SyncTSComponent component){
    if(component == null)
      Assertions.check(false, "prirono.socket3.SocketSystem.java(SocketSystem.java:412)");
    if(socketCore == null)
      Assertions.check(false, "prirono.socket3.SocketSystem.java(SocketSystem.java:413)");
    this.component = component;
    this.socketCore = socketCore;
    if(component != this.socketCore.rootComponent) {
      this.root = this.socketCore.rootComponent.getSystemContext();
      this.randomSource = root.randomSource;
    } else {
            this.root = this;
      Random r = ByteCodec.SHARED_RANDOM;
      this.randomSource = new RandomSource(r);
    }
  }

  public Config getConfig(){
    return this.socketCore.getConfig();
  }

}
