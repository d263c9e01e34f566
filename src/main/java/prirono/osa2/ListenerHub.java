package prirono.osa2;

/** Something that hands out listeners (the owner of a NullListenerAdapter). */
public interface ListenerHub {
}
