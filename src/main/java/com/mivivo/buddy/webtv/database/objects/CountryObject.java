/*
 * Holds only a country's integer id, which defaults to 0.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class CountryObject extends DatabaseObject {
    public CountryObject() {
        super(CountryObject.class, "");
    }

	public int id = 0 ;
}
