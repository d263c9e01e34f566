/*
 * Socket reader that receives XML from a named log and writes each node to the log under the
 * "scon" tag, prefixed with the log name.
 */
package prirono.osa2;

import prirono.NetSocket;
import prirono.SyncTSComponent;
import prirono.client.XmlSocketReader;
import prirono.util.XmlDispatcher;
import prirono.util.xml.XmlNodeView;

/*
 *  xmllog listening support
 */

public class XmlLogListener extends XmlSocketReader {
    final ServerConnection owner;

    XmlLogListener(ServerConnection o, SyncTSComponent comp, XmlDispatcher xmlDispatcher, NetSocket socket, String xmllog) {

        super(comp, xmlDispatcher, socket, xmllog);
        owner = o;

    }

    @Override
    public boolean handleXml(String logName, XmlNodeView xml) {

        PrironoSystem2.log(
                new StringBuilder().append(logName).append(": ").append(
                xml.toXmlString()).toString()
                , 15, "scon");
        // Every node is accepted, whatever its content.
        return true;
    }
}
