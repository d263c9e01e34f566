/*
 * Holds the player's id, name, version, debug URL and flags from when the task is queued, so the
 * owner's system registers exactly those values when the task runs.
 */
package prirono.osa2;

/** Queued AsyncPrironoSystem.addPlayer. */
public class AddPlayerTask implements Runnable {

    final AsyncPrironoSystem owner;
    private final String pid, name, version, debugUrl;
    private final boolean isBuiltIn, isDefault;

    AddPlayerTask(AsyncPrironoSystem owner, String pid, String name, String version, String debugUrl,
                  boolean isBuiltIn, boolean isDefault) {
        this.owner = owner;
        this.pid = pid;
        this.name = name;
        this.version = version;
        this.debugUrl = debugUrl;
        this.isBuiltIn = isBuiltIn;
        this.isDefault = isDefault;
    }

    /**
     * The arguments are passed in constructor order, and the owner's system field is read when the
     * task runs, not when it is made.
     */
    public void run() {
        owner.system.addPlayer(pid, name, version, debugUrl, isBuiltIn, isDefault);
    }
}
