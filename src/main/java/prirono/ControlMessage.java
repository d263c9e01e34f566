package prirono;

/** A message about the log itself, such as a busy-loop switch-off (type 6). */
public final class ControlMessage {
    private final int type;
    private final int level;

    public ControlMessage(int type, int level) {
        this.type = type;
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }
}
