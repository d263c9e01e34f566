/*
 * Carries a single VOD id string that defaults to empty.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class VodRecommendedObject extends DatabaseObject{
	public VodRecommendedObject() {
		super(VodRecommendedObject.class, "");
	}

	public String id = "" ;
}
