/*
 * Declares no fields; its constructor only passes a class and "id" to DatabaseObject.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class LogoutOject extends DatabaseObject {
    public LogoutOject() {
        super(LoginObject.class, "id");
    }
    
}
