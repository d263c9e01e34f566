/*
 * Holds one catch-up programme entry as public fields. Every text field defaults to an empty
 * string, so an unset one reads as "" rather than null. Unlike EpgObject, duration and progress
 * are kept as strings.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class CatchUpObject extends DatabaseObject {
    public CatchUpObject() {
        super(EpgObject.class, "id");
    }

    public int id = 0;
    public String scheduled = "";
    public int number = 0;
    public String title = "";
    public String description = "";
    public String programstart = "";
    public String programend ="";
    public String shortname="";
    public String duration = "";
    public String channelName = "";
    public String progress = "";

}
