/*
 * Holds one menu entry's title, URL, icon and menu code, each a string that defaults to empty.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class MenuObject extends DatabaseObject {
    public MenuObject() {
        super(MenuObject.class, "");
    }

    public String title = "";
    public String url = "";
    public String icon = "";
	public String menucode = "";
}
