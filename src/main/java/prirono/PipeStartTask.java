/*
 * Runs when the pipeline pump finishes. On success it installs the connection in the handler and
 * reports it connected. Otherwise it logs the pump's result, removes the pump as a child and fails
 * the callback if one is set.
 */
package prirono;

public class PipeStartTask implements Runnable {
    private final DataPump pipeliner;
    private final DuplexChannel connection;
    final ConnectHandler owner;

    @Override
    public void run() {
        if (pipeliner.succeeded()) {
            ConnectHandler.setChannel(owner, connection);
            ConnectHandler.notifyConnected(owner, (Connection) connection);
        } 
        else {
            Log.log("Failed connect to " + ConnectHandler.getEndpoint(owner) + ": piper shut down "
                    + pipeliner.result(), 0xF, "socksys");
            owner.removeChild(pipeliner, "pipeliner");
            if (ConnectHandler.getCallback(owner) != null) ConnectHandler.getCallback(owner).fail();
        }
    }

    PipeStartTask(final ConnectHandler operationHandler, final DataPump pipeliner, final DuplexChannel connection) {
        owner = operationHandler;
        this.pipeliner = pipeliner;
        this.connection = connection;
    }
}
