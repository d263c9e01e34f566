/*
 * Holds one subscription entry as a package name with start and end dates, stored as strings that
 * default to empty rather than null.
 */
package com.mivivo.buddy.webtv.database.objects.personal_activity_objects;

import com.framework.utilityframe.database.DatabaseObject;

/*
This object is shown in subscription db table...
 */

public class UserSubscriptionObject extends DatabaseObject {

    public String package_name = "";
    public String start_date = "";
    public String end_date = "";

    public UserSubscriptionObject(){
        super(UserSubscriptionObject.class, "");
    }


}
