package prirono;

/** Names and prioritises a group of components; an owner also hands out child owners. */
public class Owner {
    public final int priority;
    public final String name;
    private final Owner parent;

    public Owner(int priority, String name, Owner parent) {
        this.priority = priority;
        this.name = name;
        this.parent = parent;
    }

    public Owner createOwner(int priority, String name) {
        return new Owner(priority, name, this);
    }

    public Owner getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return "owner " + name + "(" + priority + ")";
    }
}
