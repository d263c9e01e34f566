/*
 * Holds client settings as public fields: logo and background URLs, refresh flags, days left,
 * player choice, PIN, adult and timezone options, timeouts, upgrade and record counts, and movie
 * resume data. player starts as "default" rather than empty, and auto_timezone is the only boolean
 * that starts true.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class SettingsObject extends DatabaseObject {
    public SettingsObject() {
        super(SettingsObject.class, "");
    }

    public String logo_url = "";
    public String background_url = "";
    public String vod_background_url= "";
    public boolean livetvrefresh = false;
    public boolean mainmenurefresh = false;
    public boolean vodrefresh = false;
	public int daysleft = 0;
	public String player = "default";
	public String pin = "";
	public boolean showadult = false;
	public int timezone = 0;
	public boolean auto_timezone = true;
	public int iptimezone = 0;
	public int activity_timeout = 0;
	public int channel_log_time = 0;
	public String days_left_message = "";
	public boolean available_upgrade = false;
	public int record_count = 0;
	public boolean resume_movie = false;
	public int resume_position = 0;
	public String movie_url = "";
}
