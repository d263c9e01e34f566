/*
 * Holds a TV channel's identity, stream source, stream URL and format, and its token, encryption
 * and PIN settings as public fields. Helpers read the favorite flag and turn an icon URL into a
 * local file name.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class TVChannelObject extends DatabaseObject {
    public TVChannelObject() {
        super(TVChannelObject.class, "number");
    }

	public int id = 0 ;
	public String genre_id = "";
	public int channel_number = 0;
	public String title = "";
	public String icon_url = "";
	public String channel_mode = "";
	public int stream_source_id = 0;
	public String stream_url = "";
	public String stream_format = "";
	public String token = "";
	public String token_url = "";
	public String encryption ="";
	/**
	 * This is initialized from encryption's value at construction, so it holds the empty string
	 * and does not follow later assignments to encryption.
	 */
	public String encryption1 =encryption;
	public String favorite_channel = "";
	public String encryption_url = "";
	public String pin_protected = "";

	public int is_prirono = 0;

	/**
	 * Returns true only when favorite_channel is non-empty and starts with '1'; "1" or "10" give
	 * true, while "0" or "" give false.
	 */
	public boolean isFavoriteChannel(){
		if(favorite_channel.isEmpty())
			return false;
		char fav = favorite_channel.toCharArray()[0];
		if(fav!='1')
			return false;
		return true;
	}

	public static String getFilename(String url){
    	// Keeps the text after the last '/' and encodes spaces as %20; a URL with no '/' is
    	// returned whole.
    	String file_name = url.substring( url.lastIndexOf('/')+1, url.length() );
    	file_name = file_name.replace(" ", "%20");
    	return 	file_name;
    }
}
