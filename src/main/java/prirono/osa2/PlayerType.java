package prirono.osa2;

import prirono.util.xml.XmlNode;

/**
 * A media player the app can play with, offered to the client in the playertype message.
 */
public final class PlayerType {

    public final String pid;
    public final String name;
    public final String version;
    public final String debugUrl;
    public final boolean isBuiltIn;
    public final boolean isDefault;

    public PlayerType(String pid, String name, String version, String debugUrl, boolean isBuiltIn, boolean isDefault) {
        this.pid = pid;
        this.name = name;
        this.version = version;
        this.debugUrl = debugUrl;
        this.isBuiltIn = isBuiltIn;
        this.isDefault = isDefault;
    }

    /** {@code <player id=".." name=".." version=".." debugurl=".." builtin=".." default=".."/>} */
    public XmlNode toNode() {
        XmlNode n = new XmlNode("player");
        n.setAttribute("id", pid);
        n.setAttribute("name", name);
        n.setAttribute("version", version);
        if (debugUrl != null) n.setAttribute("debugurl", debugUrl);
        n.setAttribute("builtin", "" + isBuiltIn);
        n.setAttribute("default", "" + isDefault);
        return n;
    }

    public String toString() {
        return name + " " + version;
    }
}
