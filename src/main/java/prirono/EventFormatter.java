package prirono;

import prirono.util.TextBuilder;

/** Formats events as text through the describe methods of its subclass. */
public abstract class EventFormatter implements EventDescriber {

    public final String format(Object event) {
        TextBuilder b = new TextBuilder();
        if (event instanceof DisconnectEvent)
            describeDisconnect(b, (DisconnectEvent) event);
        else if (event instanceof PairsMessage)
            describePairs(b, (PairsMessage) event);
        else
            b.append(event);
        return b.toString();
    }
}
