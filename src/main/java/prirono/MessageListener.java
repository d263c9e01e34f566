/*
 * Receives text messages through onMessage.
 */
package prirono;

public interface MessageListener {

    void onMessage(String message);
}
