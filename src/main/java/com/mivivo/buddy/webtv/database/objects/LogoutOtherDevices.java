/*
 * Holds a single logout message string, empty until set.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class LogoutOtherDevices extends DatabaseObject {
    public LogoutOtherDevices() {
        super(LogoutOtherDevices.class, "id");
    }

    public String logout_message = "";
}
