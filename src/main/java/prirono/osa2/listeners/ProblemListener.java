/*
 * Called with each problem reported where this listener is set.
 */
package prirono.osa2.listeners;

import prirono.osa2.Problem;

public interface ProblemListener {
    void gotProblem(Problem p);
}
