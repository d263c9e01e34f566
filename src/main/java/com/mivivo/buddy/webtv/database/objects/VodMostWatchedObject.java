/*
 * Holds just a VOD id as a string, empty until set.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class VodMostWatchedObject extends DatabaseObject{
	public VodMostWatchedObject() {
		super(VodMostWatchedObject.class, "");
	}

	public String id = "" ;
}
