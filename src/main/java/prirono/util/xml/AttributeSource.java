package prirono.util.xml;

/**
 * Marks a node that stores its own attributes.
 */
public interface AttributeSource {
}
