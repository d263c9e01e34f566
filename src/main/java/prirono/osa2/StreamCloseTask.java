/*
 * Runnable that closes a player or pusher on request: it logs the stream's internal id and closes
 * the stream with a user-stopped reason.
 */
package prirono.osa2;

import prirono.CloseReason;
import prirono.client.problem.Problems;

public class StreamCloseTask implements Runnable {

        final StreamSuperClass owner;
        private final Runnable onClose;

            StreamCloseTask(StreamSuperClass o, Runnable onClose) {
            this.owner = o;

            this.onClose = onClose;
        }

        @Override
        public void run() {

            owner.getStream().log("User called close on StreamPlayer/Pusher. " +
                "(internal id count " + owner.getStream().id + ") ", 15, owner.getStream().logTag);

            // The callback is registered before close so it runs as part of this close; a null
            // callback is skipped.
            if (onClose != null) {
                owner.getStream().addCloseListener(onClose);
            }
            owner.getStream().close(CloseReason.of(Problems.
                userStopped()));
        }
    }
