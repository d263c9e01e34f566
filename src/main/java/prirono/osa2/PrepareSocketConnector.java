package prirono.osa2;

import prirono.TcpSocket;
import prirono.util.OctoBuffer;
import prirono.util.WriteBuffer;

/**
 * Run when a prepare socket has connected: writes the prepare request, then reads (and drops)
 * the answer until the server ends the stream.
 */
public class PrepareSocketConnector implements Runnable {

    final PrironoSystem2 owner;
    private final TcpSocket socket;
    private final OctoBuffer request;

    PrepareSocketConnector(PrironoSystem2 owner, TcpSocket socket, OctoBuffer request) {
        this.owner = owner;
        this.socket = socket;
        this.request = request;
    }

    public void run() {
        PrironoSystem2.log("Prepare socket connected; sending the request.", 15, "josa2");
        boolean[] done = new boolean[1];
        socket.setReadListener(new PrepareSocketDrainer(this, done, socket));
        socket.setWriteListener(new PrepareSocketWriter(this, new WriteBuffer(request.toByteArray()), socket, done));
    }
}
