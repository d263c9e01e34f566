package prirono;

/**
 * An operation that can be executed. (Not a map: the map type of this library is
 * prirono.collect.util.ObjectMap.)
 */
public interface ObjectMap {
    void execute();
}
