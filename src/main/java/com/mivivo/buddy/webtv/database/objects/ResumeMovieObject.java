/*
 * Records whether the VOD item named in vod_id should resume and at what position; resume_movie
 * defaults to false and resume_position to 0.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class ResumeMovieObject extends DatabaseObject {
    public ResumeMovieObject() {
        super(ResumeMovieObject.class, "");
    }

    public String vod_id = "";
	public boolean resume_movie = false;
	public int resume_position = 0;
}
