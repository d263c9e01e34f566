package com.mivivo.buddy.webtv.database.objects.personal_activity_objects;

import com.framework.utilityframe.database.DatabaseObject;

/*
Object shown in schedulepvr db table...
 */
public class ScheduleEpgProgram extends DatabaseObject {

    public String action = ""; // reminder or set recording

    public ScheduleEpgProgram(){
        // The second argument is empty here, unlike the "id" passed by ForgotPinObject.
        super(ScheduleEpgProgram.class, "");
    }
}
