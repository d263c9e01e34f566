/*
 * Hands a message to a ComponentActivity under its key and logs at level 20 when the activity does
 * not take it.
 */
package prirono;

/** Dispatches a message to an activity under a key. */
final class MessageTask implements Runnable {
    private final ComponentActivity activity;
    private final String description;
    private final Message message;
    private final String key;

    MessageTask(ComponentActivity activity, String description, Message message, String key) {
        this.activity = activity;
        this.description = description;
        this.message = message;
        this.key = key;
    }

    @Override
    public void run() {
        // A false return from dispatch means not taken; nothing further is tried here.
        if (!activity.dispatch(message, key))
            Logger.log("Message " + message + " was not taken by " + activity, 20, "task");
    }

    @Override
    public String toString() {
        // A given description replaces the generated text.
        return description != null ? description : "message " + message + " for " + activity;
    }
}
