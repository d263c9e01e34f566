/*
 * Forwards session status values to the owning stream's progress listener and keeps the stream's
 * pending flag in step with them.
 */
package prirono.osa2;

import prirono.StatusListener;

public class SessionStateListener implements StatusListener {

    final StreamBase owner;

            SessionStateListener(StreamBase o) {
            this.owner = o;

        }

          @Override
          public void onStatus(int progress) {

            // 1000 means done and clears the pending flag; any other value sets it, so
            // flushProgress can later emit 1000.
            if (progress == 1000) {
                StreamBase.setProgressPending(owner, false);
            }
            else StreamBase.setProgressPending(owner, true);

              StreamBase.emitProgress(owner, progress);
        }
    }
