/*
 * Wraps a PrironoSystem2 so that callers on any thread can drive it. Each call that changes state
 * (open, addPlayer, prepareStream, the listener setters and user runnables) is wrapped in a task
 * object and queued with invokeLater on the inner system's scheduler rather than run directly. The
 * constructor creates and starts the inner system, so calls can be queued right after
 * construction. Static helpers collect support and platform information into an OctoBuffer and
 * return it as text.
 */
package prirono.osa2;

import prirono.SyncTSComponent;
import prirono.TunnelThread;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.PrironoSystemListener;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.ProgressListener;

public final class AsyncPrironoSystem extends prirono.CompositeComponent {

    /**
     * Inner system whose scheduler receives every queued task; it is added as a child component of
     * this wrapper.
     */
    protected final PrironoSystem2 system;

    private TunnelThread tunnel;

    public void open(PrironoLauncher oLauncher) {
        system.scheduler.invokeLater(new OpenTask(this, oLauncher));
    }
    public void setTunnelThread(TunnelThread tunnel) {
        this.tunnel = tunnel;
        // The tunnel is also attached as a component, besides being kept for getTunnelThread.
        attach(tunnel);
    }

    public AsyncPrironoSystem(SyncTSComponent h) {
        super(h);
        // Sixteen is above one, so the inner system builds its own ThreadPool, which StreamBase
        // later hands to each session as its executor.
        system = new PrironoSystem2(h,16);
        addChild(system); // add child

        system.start();
    }

    public void runOnSystemThread(Runnable clz) {
        system.scheduler.invokeLater(new UserTask(this, clz));
    }

    public void addPlayer(String pid, String name, String version,
                                    String debugUrl, boolean isBuiltIn, boolean isDefault) {
         system.scheduler.invokeLater(new AddPlayerTask(this, pid, name, version, debugUrl, isBuiltIn, isDefault));
    }

    public void prepareStream(final String host, final int port, final long key,
                                            final String streamname) {

        system.scheduler.invokeLater(new PrepareTask(this,host,port,key,streamname));
    }

    public void setProblemListener(ProblemListener l)   {
         system.scheduler.invokeLater(new SetProblemListenerTask(this, l));
    }

    public void setSystemListener(PrironoSystemListener l)   {

         system.scheduler.invokeLater(new SetSystemListenerTask(this,l));
    }

    public void setProgressListener(ProgressListener l)   {
         system.scheduler.invokeLater(new SetProgressListenerTask(this, l));
    }

    public static String supportInfo() {
        prirono.util.OctoBuffer buf;
        String res;

        buf = new prirono.util.OctoBuffer();

        // Support information is written into a fresh buffer, and TextCodec then turns the buffer
        // contents into the returned String.
        prirono.platform.SupportInfo.write( buf);

        res = prirono.util.TextCodec.asString( buf);

        return res;
    }

    /** The platform record of PlatformSetup.fillInfo, Base64 encoded. */
    public static String getPlatformIdentification() {
        prirono.util.OctoBuffer buf = new prirono.util.OctoBuffer();
        prirono.platform.PlatformSetup.fillInfo(buf);
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        return android.util.Base64.encodeToString(buf.toByteArray(), android.util.Base64.NO_WRAP);
    }

    public StreamSession createStreamSession(String localUserId) {
        return new StreamSession(localUserId,this);
    }

    public StreamPusher createStreamPusher(String localUserId, String app, String streamName) {
        return new StreamPusher(localUserId, app, streamName,this);
    }

    public TunnelThread getTunnelThread() {
        return tunnel;
    }
}
