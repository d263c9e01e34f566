/*
 * Single-method contract for objects that can be restarted.
 */
package prirono;

public interface Restartable {

    public void restart();
}
