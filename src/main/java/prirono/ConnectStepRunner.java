package prirono;

/**
 * 
 * Registers the action with its request queue again.
 */
public class ConnectStepRunner implements Runnable {
    final ConnectAction owner;

    @Override
    public void run() {
        // The action is registered on its queue again, so the next writable event serves the next
        // request.
        ConnectAction.getQueue(owner).addListener(owner);
    }

    ConnectStepRunner(final ConnectAction owner) {
        this.owner = owner;
    }
}
