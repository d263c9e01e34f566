package prirono;

/**
 * Stops a given child with the parent's stop reason.
 * Also hashes and equals according to the child.
 */
public final class ChildStopperEq implements KeyedTask {

    final ChildOperation target;
    final ParentOperation owner;

    ChildStopperEq(ParentOperation owner, ChildOperation target) {
        this.owner = owner;
        Assertions.checkNotNull(target);
        this.target = target;
    }

    @Override
    public void run() {
        target.stop(owner.getStopReason());
    }

    /**
     * Equal only for the same target object, so a hash set holds at most one stopper per child.
     * hashCode uses the same identity.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ChildStopperEq && ((ChildStopperEq) obj).target == target;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(target);
    }

    @Override
    public String toString() {
        return "ChildStopperEq of " + target;
    }
}
