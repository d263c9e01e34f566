/*
 * Write listener that pushes a prepared request buffer to the prepare socket over as many writable
 * events as needed, then detaches itself and raises a shared done flag.
 */
package prirono.osa2;

import prirono.NetSocket;
import prirono.WritableListener;
import prirono.util.WriteBuffer;

public class PrepareSocketWriter implements WritableListener {

        final PrepareSocketConnector owner;
        private final WriteBuffer buffer;
        private final NetSocket socket;
        private final boolean[] done;

        PrepareSocketWriter(PrepareSocketConnector o, WriteBuffer buffer, NetSocket socket, boolean[] done) {
            this.owner = o;

            this.buffer = buffer;
            this.socket = socket;
            this.done = done;
        }

        @Override
        public void onWritable() {
            // One write may not drain the buffer, so the method returns and waits for the next
            // writable event.
            if (buffer.remaining() > 0) {
                PrironoSystem2.log("Writing to prepare socket ...", 15, "josa2");

                socket.write(buffer);

                return;
            }

            PrironoSystem2.log("We have written all data to prepare socket. ", 15, "josa2");
            // Clearing the listener stops further writable callbacks; done[0] is set through the
            // shared one-element array so its creator sees completion.
            socket.setWriteListener(null);
            done[0] = true;
        }
    }
