/*
 * Holds one sales record as strings that start empty: the user's username, the distributor name,
 * the sale date, and the combo's name and duration.
 */
package com.mivivo.buddy.webtv.database.objects.personal_activity_objects;

import com.framework.utilityframe.database.DatabaseObject;

/*
This object is shown in salesreport db table...
 */
public class UserSalesReportObject extends DatabaseObject {

    public String user_username = "";
    public String distributorname = "";
    public String sale_date = "";
    public String combo_name = "";
    public String combo_duration = "";

    public UserSalesReportObject(){
        super(UserSalesReportObject.class, "");
    }
}
