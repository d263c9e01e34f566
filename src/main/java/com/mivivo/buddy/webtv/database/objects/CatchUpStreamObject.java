/*
 * Carries one stream URL string, which is empty until set.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class CatchUpStreamObject extends DatabaseObject {
    public CatchUpStreamObject() {
        super(EpgObject.class, "id");
    }

    public String streamurl = "";
}
