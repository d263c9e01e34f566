/*
 * Chain node that names one end of a tunnel by a name and a value, and whose stop value is STOP.
 * describe prints "..", the name and the value, using the class name for Class values and fixed
 * text for STOP and null. toString prints "[..]" followed by the parent. withParent builds a copy
 * under the new parent rather than changing this node.
 */
package prirono;

public final class TunnelEndpoint extends ChainNode implements StopSource, prirono.util.Describable {

    final String name;
    final Object value;

    TunnelEndpoint(String name, Object value, Object parent) {
        super(parent, null);
        this.name = name;
        this.value = value;
    }

    @Override
    public void describe(prirono.util.TextBuilder buff) {
        buff.appendText("..");
        if (name != null) {
            buff.appendText(name);
        }
        if (value instanceof Class) {
            buff.appendText(((Class) value).getName());
        } else if (value == STOP) {
            buff.appendText("(just stop)");
        } else if (value == null) {
            buff.appendText("(null)");
        } else {
            buff.append(value);
        }
    }

    @Override
    public Object getStopValue() {
        return STOP;
    }

    @Override
    public String toString() {
        prirono.util.StringTextBuilder buff = new prirono.util.StringTextBuilder();
        describeEnd(buff);
        return buff.toString();
    }

    @Override
    public prirono.util.TextBuilder describeEnd(prirono.util.TextBuilder buff) {
        return buff.appendText("[..]").append(getParent());
    }

    @Override
    public ChainNode withParent(Object newParent) {
        return new TunnelEndpoint(name, value, newParent);
    }
}
