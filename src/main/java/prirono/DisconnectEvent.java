package prirono;

/** A connection ending: its kind letter, code, sub code and detail. */
public final class DisconnectEvent {
    private final char kind;
    public final int code;
    public final int subCode;
    public final String detail;

    public DisconnectEvent(char kind, int code, int subCode, String detail) {
        this.kind = kind;
        this.code = code;
        this.subCode = subCode;
        this.detail = detail;
    }

    public char getKind() {
        return kind;
    }
}
