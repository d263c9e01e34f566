/*
 * Holds a combo record with sale date, user name, duration, name and end date, all strings that
 * default to empty.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class ComboObject extends DatabaseObject{	
	public ComboObject()
	{
		super(ComboObject.class, "");
	}
	
	public String saledate = "";
	public String username = "";
	public String duration = "";
	public String name = "";
	public String enddated = "";
	
	
}
