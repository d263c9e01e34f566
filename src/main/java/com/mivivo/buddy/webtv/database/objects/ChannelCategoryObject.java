/*
 * Holds a channel category's numeric id and name, which default to 0 and an empty string.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class ChannelCategoryObject extends DatabaseObject {
    public ChannelCategoryObject() {
        super(ChannelCategoryObject.class, "");
    }

    public int id = 0;
    public String name = "";
}
