/*
 * Holds a problem listener until the task runs on the loop, then stores it on the owner's system,
 * replacing any earlier one, null included.
 */
package prirono.osa2;

import prirono.osa2.listeners.ProblemListener;

/** Queued AsyncPrironoSystem.setProblemListener. */
public class SetProblemListenerTask implements Runnable {

    final AsyncPrironoSystem owner;
    private final ProblemListener listener;

    SetProblemListenerTask(AsyncPrironoSystem owner, ProblemListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void run() {
        owner.system.problemListener = listener;
    }
}
