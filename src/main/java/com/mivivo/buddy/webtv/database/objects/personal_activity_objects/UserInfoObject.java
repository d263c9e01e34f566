/*
 * Holds one user's personal details as string fields that start empty, on top of DatabaseObject,
 * which receives this class and an empty second argument.
 */
package com.mivivo.buddy.webtv.database.objects.personal_activity_objects;

import com.framework.utilityframe.database.DatabaseObject;

/*
This object is shown in userinfo db table...
 */
public class UserInfoObject extends DatabaseObject {

    public String firstname = "";
    public String lastname = "";
    public String email = "";
    public String address= "";
    public String city= "";
    public String country = "";
    public String telephone = "";

    public UserInfoObject(){
        super(UserInfoObject.class, "");
    }
}
