/*
 * Holds a subscription record with start, end and sale dates, user name, id and name, all strings
 * that default to empty, id included.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class SubscriptionObject extends DatabaseObject{	
	public SubscriptionObject()
	{
		super(SubscriptionObject.class, "");
	}
	
	public String startdate = "";
	public String username = "";
	public String enddate = "";
	public String saledate = "";
	public String id = "";
	public String name = "";
	
	
}
