package com.mivivo.buddy.webtv.database.objects.personal_activity_objects;

import com.framework.utilityframe.database.DatabaseObject;

/*
This object is shown in favoritechannels db table...
 */
public class UserChannelObject extends DatabaseObject {

    /**
     * Kept as text, so any text sort orders "10" before "9".
     */
    public String channel_number = "";
    public String title = "";
    public String description = "";
    public String icon_url = "";
    public String stream_url = "";

    /**
     * A status string, not a boolean flag.
     */
    public String isavailable = ""; // online / offline / upcoming or ending in

    public int genre_id = 0 ; //USED FOR SORTING . 0 IF NO GENRE EXISTS...

    public UserChannelObject(){
        super(UserChannelObject.class, "");
    }
}
