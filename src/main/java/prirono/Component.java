package prirono;

/**
 * A part that a CompositeComponent can attach: attached parts are closed together with it.
 */
public interface Component {
}
