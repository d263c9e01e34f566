/*
 * Contract for an object that carries a payload and can write a description of itself into a text
 * appender.
 */
package prirono;

import prirono.util.TextAppender;

public interface Attachment {

    Object getPayload();

    public void describe(TextAppender toInto);
}
