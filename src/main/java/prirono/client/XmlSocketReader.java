package prirono.client;

import java.io.ByteArrayOutputStream;

import prirono.Log;
import prirono.NetSocket;
import prirono.ReadListener;
import prirono.SyncTSComponent;
import prirono.util.OctoBuffer;
import prirono.util.PrironoException;
import prirono.util.TextCodec;
import prirono.util.XmlDispatcher;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlNodeView;
import prirono.util.xml.XmlParser;

/**
 * Reads the client protocol from a socket: UTF-8 XML elements, each ended by a zero byte. Every
 * element read is parsed and handed to handleXml, which by default passes it to the dispatcher.
 * Runs on the component's loop (the socket reports readability there).
 */
public class XmlSocketReader implements ReadListener {

    protected final SyncTSComponent component;
    protected final XmlDispatcher dispatcher;
    protected final NetSocket socket;
    protected final String logName;
    private final ByteArrayOutputStream partial = new ByteArrayOutputStream();
    private final OctoBuffer buffer = new OctoBuffer();
    private boolean ended = false;

    public XmlSocketReader(SyncTSComponent component, XmlDispatcher dispatcher, NetSocket socket, String logName) {
        this.component = component;
        this.dispatcher = dispatcher;
        this.socket = socket;
        this.logName = logName;
        socket.setReadListener(this);
    }

    public void onReadable() {
        if (ended) return;
        int n = socket.read(buffer);
        if (n > 0) {
            byte[] bytes = buffer.toByteArray();
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == 0) {
                    byte[] message = partial.toByteArray();
                    partial.reset();
                    onMessage(TextCodec.decode(message));
                } else {
                    partial.write(bytes[i]);
                }
            }
        } else if (n < 0) {
            ended = true;
            onEnd();
        }
    }

    private void onMessage(String text) {
        if (text.trim().length() == 0) return;
        XmlNode node;
        try {
            node = XmlParser.parse(text);
        } catch (PrironoException e) {
            Log.log(logName + ": could not parse '" + text + "': " + e, 10, "xmlsock");
            return;
        }
        if (!handleXml(logName, node))
            Log.log(logName + ": nobody took " + text, 15, "xmlsock");
    }

    /** Called once at the end of the stream. */
    protected void onEnd() {
        Log.log(logName + ": end of stream", 15, "xmlsock");
    }

    public boolean handleXml(String logName, XmlNodeView xml) {
        return dispatcher.dispatch((XmlNode) xml);
    }
}
