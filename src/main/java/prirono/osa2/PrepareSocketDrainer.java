/*
 * Read listener for the prepare socket. Once a shared flag says the request side is finished, it
 * reads and discards incoming bytes until the peer ends the stream, and then it closes the socket.
 */
package prirono.osa2;

import prirono.NetSocket;
import prirono.ReadListener;
import prirono.util.OctoBuffer;

public class PrepareSocketDrainer implements ReadListener {

        final PrepareSocketConnector owner;
        private final boolean[] endReached;
        private final NetSocket socket;

        PrepareSocketDrainer(PrepareSocketConnector o, boolean[] endReached, NetSocket socket) {
            this.owner = o;

            this.endReached = endReached;
            this.socket = socket;
        }

        @Override
        public void onReadable() {

            int count;

            // Readable events that arrive before the flag is set are ignored and nothing is read;
            // the one-element array lets the flag's holder flip it after construction.
            if (endReached[0]) {

                PrironoSystem2.log("Trying to read from prepare socket (to detect end of stream). ", 15, "josa2");
                // A fresh buffer on each read means the data is thrown away; only the count
                // matters, and -1 marks the end of the stream.
                count = socket.read(new OctoBuffer());
                if (count == -1) {
                    PrironoSystem2.log("Closing down prepare socket since the end of stream has been reached.", 15, "josa2");
                    socket.close();
                } else {
                    PrironoSystem2.log("Have read (and skipped) " + count + " bytes from the prepare socket, but has still not reached end of stream. ", 15, "josa2");
                }
            }

        }
    }
