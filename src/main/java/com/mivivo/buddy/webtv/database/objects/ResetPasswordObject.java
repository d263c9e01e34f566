/*
 * Holds a single reset message string, empty until set.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class ResetPasswordObject extends DatabaseObject {
    public ResetPasswordObject() {
        super(ResetPasswordObject.class, "id");
    }

    public String reset_message = "";
}
