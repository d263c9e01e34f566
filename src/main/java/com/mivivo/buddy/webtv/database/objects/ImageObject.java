/*
 * Holds an image's id, URL and name, which default to 0 and empty strings.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class ImageObject  extends DatabaseObject  {
    public ImageObject() {
        super(ImageObject.class, "");
    }

	public int id = 0 ;
	public String url = "";
	public String image_name = "";
}
