/*
 * Holds a message with box id, title, text, a sent flag, date added and user name. Unlike most
 * sibling objects, its string fields have no initializer and start as null.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class MessageObject extends DatabaseObject {
    public MessageObject() {
        super(MessageObject.class, "");
    }
    public String boxid ;
    public String message;
    public boolean sent ;
    public String title ;
    public String dateadded;
    public String username;
}
