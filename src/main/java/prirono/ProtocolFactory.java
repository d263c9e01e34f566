/*
 * Abstract factory for protocol sessions and handles, built from a configuration map. createFor
 * gets the component's system context, looks this factory up in the configuration to obtain the
 * key, and calls create with no envelope. createWith makes a fresh session through newInstance and
 * passes it the listener only when one is given, so a null listener returns an unconnected
 * session.
 */
package prirono;

import prirono.collect.util.MapCollection;
import prirono.util.OctoBuffer;

public abstract class ProtocolFactory extends ProtocolBase {

    protected ProtocolFactory (MapCollection config) {
    super(config);
  }

    public final ProtocolHandle createFor(SyncTSComponent internalComponent) {
    SystemContext sc = internalComponent.getSystemContext();
    return create(sc, sc.getConfig().lookup(this), null);
  }

  public abstract ProtocolSession newInstance (SystemContext systemContext);

  /** Creates a protocol handle */
  public abstract ProtocolHandle create(SystemContext systemContext, ProtocolKey invocation, OctoBuffer envelope);

  public abstract ProtocolFactory derive(ProtocolSpec invocation);

  /** Creates a new instance, and optionally
    connects it to a listener
  */
  public final ProtocolSession createWith(SystemContext systemContext, ConnectListener listener){
    ProtocolSession result = this.newInstance(systemContext);
    if(listener != null)
      result.accept(listener);
    return result;
  }
}
