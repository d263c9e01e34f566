/*
 * Stores only a VOD id string, empty until assigned.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class VodTopRatedObject extends DatabaseObject{
	public VodTopRatedObject() {
		super(VodTopRatedObject.class, "");
	}

	public String id = "" ;
}
