/*
 * Pairs a VOD id with its hit count, both integers that start at 0.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class VODHitObject extends DatabaseObject{
	public VODHitObject() {
		super(VODHitObject.class, "");
	}

	public int id_vod = 0 ;
	public int hits = 0;
}
