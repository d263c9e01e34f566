package com.mivivo.buddy.webtv.database.objects.personal_activity_objects;

import com.framework.utilityframe.database.DatabaseObject;

/*
This object is converted to local object to return report message as response from webserver
 */
public class ForgotPinObject extends DatabaseObject {

    /**
     * Starts empty rather than null until a server reply fills it.
     */
    public String forgot_message = "";

    public ForgotPinObject(){
        // Passes "id" as the second argument, where the sibling table objects pass an empty
        // string.
        super(ForgotPinObject.class, "id");
    }
}
