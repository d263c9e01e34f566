package prirono;

import prirono.util.xml.XmlNodeView;

/** Supplies configuration: a node, and answers for optional features of a component. */
public interface ConfigProvider {
    Result resolve(SyncTSComponent component, OptionalFeature domain);

    XmlNodeView getXml();
}
