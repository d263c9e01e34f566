/*
 * Wraps one VOD id string, empty by default.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class VodRelatedObject extends DatabaseObject{
	public VodRelatedObject() {
		super(VodRelatedObject.class, "");
	}

	public String id = "" ;
}
