/*
 * Holds a scheduled programme's genre, programme and channel titles and descriptions, an action
 * and a scheduled time. Every field defaults to an empty string except status, which starts as
 * null.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class ScheduleEpgInfo extends DatabaseObject {
    public ScheduleEpgInfo() {
        super(ScheduleEpgInfo.class, "");
    }

    public String genre = "";
    public String program_title = "";
    public String program_description = "";
    public String channel_title = "";
    public String channel_description = "";
    public String action = "";
    public String scheduled = "";
    public String status ;
   

}
