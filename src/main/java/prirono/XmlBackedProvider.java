/*
 * Config provider that only carries an XML node: resolve answers Results.NONE for every domain,
 * and getXml returns the node given to the constructor.
 */
package prirono;

import prirono.util.xml.XmlNodeView;

public final class XmlBackedProvider implements ConfigProvider {

    @Override
    public Result resolve(SyncTSComponent component, OptionalFeature domain){
    return Results.NONE;
  }

    private final XmlNodeView xml;
  public XmlBackedProvider(XmlNodeView xml){
    this.xml = xml;
  }

    @Override
    public XmlNodeView getXml(){
    return xml;
  }
}
