/*
 * Holds server time data: a timezone name and value, the server time with and without UTC as
 * strings, and a force_time_change flag that defaults to false.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class ServerTimeObject extends DatabaseObject {
    public ServerTimeObject() {
        super(ServerTimeObject.class, "");
    }

    public String timezone = "";
    public boolean force_time_change = false;
    public String servertime_utc = "";
    public String servertime_no_utc = "";
    public String timezone_value = "";

}
