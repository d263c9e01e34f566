/*
 * Holds a user's profile: full name, email, phone, address, city, country and timezone as strings
 * defaulting to empty, while username starts as null.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class UserDataObject extends DatabaseObject {
	public UserDataObject() {
		super(UserDataObject.class,"");
	}
	
	public String username ;
	public String fullname = "";
	public String email = "";
	public String tel = "";
	public String address = "";
	public String city = "";
	public String country = "";
	public String timezone = "";
}
