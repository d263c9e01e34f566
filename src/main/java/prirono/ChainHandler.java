package prirono;

/** Handles a node of a description chain. */
public interface ChainHandler {
    void handle(ChainNode node);
}
