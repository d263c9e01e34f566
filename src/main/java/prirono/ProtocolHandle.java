package prirono;

/** A protocol set up for a system context, ready to open connections. */
public interface ProtocolHandle {
    ConnectHandler open();
}
