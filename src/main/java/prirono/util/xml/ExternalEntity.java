package prirono.util.xml;

/**
 * An entity defined outside the document. The parser refuses these, so none is ever created.
 */
public final class ExternalEntity {
    private ExternalEntity() {
    }
}
