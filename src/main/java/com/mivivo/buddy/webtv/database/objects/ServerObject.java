/*
 * Holds a server's name and id; id defaults to -1 rather than 0.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class ServerObject extends DatabaseObject{
    public ServerObject() {
        super(ServerObject.class, "id");
    }

    public String name = "";
    public int id = -1;
}
