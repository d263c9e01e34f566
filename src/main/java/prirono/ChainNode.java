package prirono;

import prirono.util.TextBuilder;

/**
 * A node of a chain that describes where something comes from: each node names itself and its
 * parent (the node or object before it).
 */
public abstract class ChainNode implements prirono.util.Describable {
    private final Object parent;
    private final ChainHandler handler;

    protected ChainNode(Object parent, ChainHandler handler) {
        this.parent = parent;
        this.handler = handler;
    }

    public final Object getParent() {
        return parent;
    }

    /** Writes the end of the chain (this node and what is before it). */
    public TextBuilder describeEnd(TextBuilder buff) {
        describe(buff);
        return buff.appendText(" < ").append(parent);
    }

    /** The same node hung under another parent. */
    public abstract ChainNode withParent(Object newParent);

    /** Lets the handler (if any) see this node. */
    public final void handle() {
        if (handler != null)
            handler.handle(this);
    }
}
