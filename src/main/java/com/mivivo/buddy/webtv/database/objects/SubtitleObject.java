/*
 * Holds one subtitle entry: the VOD id it is tied to, a title and a URL, all empty until set.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class SubtitleObject extends DatabaseObject {
    public SubtitleObject() {
        super(SubtitleObject.class, "");
    }

	public String vodid = "";
	public String title = "";
	public String url = "";
}
