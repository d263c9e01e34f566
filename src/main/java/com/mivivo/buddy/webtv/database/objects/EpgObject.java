/*
 * Holds one programme-guide entry. Minutes and progress are integers here, and every string field
 * starts as "" so an unfilled entry never yields null text.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class EpgObject extends DatabaseObject {
    public EpgObject() {
        super(EpgObject.class, "id");
    }

    public int id = 0;
    public String scheduled = "";
    public int number = 0;
    public String title = "";
    public String description = "";
    public String programstart = "";
    public String programend ="";
    public String shortname= "";
    public int Minutes = 0;
    public String channelName = "";
    public int progress = 0;

}
