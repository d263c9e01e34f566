/*
 * Holds a single encryption key string that stays empty until it is assigned.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class LoginObject extends DatabaseObject {
    public LoginObject() {
        super(LoginObject.class, "id");
    }

    public String encryption_key = "";
}
