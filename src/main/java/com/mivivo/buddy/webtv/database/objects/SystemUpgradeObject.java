/*
 * Describes a system upgrade with an id, a type code, name, update date, description and location;
 * activated is a boxed Boolean that defaults to false.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class SystemUpgradeObject extends DatabaseObject{
    public SystemUpgradeObject() {
        super(SystemUpgradeObject.class, "");
    }

	public int id = 0 ;
	public int upgradetype = 0;
	public String name = "";
	public String updatedate = "";
	public String description = "";
	public String location = "";
	public Boolean activated = false;
}
