package com.mivivo.buddy.webtv.database.objects.personal_activity_objects;

import com.framework.utilityframe.database.DatabaseObject;

/*
This object is shown in personalsettings db table and is converted to local object to return user settings...
 */
public class UserSettingsObject extends DatabaseObject {

    /**
     * Kept as text, so a PIN with leading zeros keeps them.
     */
    public String pin = ""; //RECEIVED
    public boolean show_adult = false; //RECEIVED
    public boolean auto_timezone = true; //RECEIVED
    public String timezone = ""; //RECEIVED
    /**
     * "default" stays as the player name when none is received.
     */
    public String player = "default"; //RECEIVED
    public boolean get_messages = true; //RECEIVED
    public String password = ""; //USED ONLY IN SENDING DATA TO WEB SERVER. THIS IS NOT STORED TO DATABASE


    public UserSettingsObject(){
        super(UserSettingsObject.class, "");
    }
}
