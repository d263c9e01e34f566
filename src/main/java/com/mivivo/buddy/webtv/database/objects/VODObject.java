/*
 * Holds one VOD item's metadata, its token and encryption fields and a list of subtitles. It can
 * write its scalar fields to JSON and turn an icon URL into a local file name.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VODObject extends DatabaseObject {

	public VODObject() {
		super(VODObject.class, "");
	}

	public String id =  "";
	public String title =  "";
	public String url =  "";
	/**
	 * Starts as an empty list rather than null, so callers can iterate over it or add to it
	 * without a null check.
	 */
	public ArrayList<SubtitleObject> subtitles= new ArrayList<SubtitleObject>();
	public String description =  "";
	public String icon =  "";
	public String largeimage =  "";
	public String categoryid =  "";
	public String rate =  "";
	public String token =  "";
	public String TokenUrl =  "";
	public String encryption =  "";
	public String year =  "";
	public long dataadded = 0;
	public int pin_protected = 0 ;

	/**
	 * Takes the last path segment and encodes spaces, so "a/b/Big Film.jpg" gives
	 * "Big%20Film.jpg".
	 */
	public static String getFilename(String url){
		String file_name = url.substring( url.lastIndexOf('/')+1, url.length() );
		file_name = file_name.replace(" ", "%20");
		return 	file_name;
	}

	/**
	 * Writes every field except subtitles; dataadded is stored as a long and pin_protected as an
	 * int, and a JSONException is only printed.
	 */
	public JSONObject toJsonObject(){
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("title", title);
			obj.put("description", description);
			obj.put("id", id);
			obj.put("url", url);
			obj.put("icon", icon);
			obj.put("largeimage", largeimage);
			obj.put("categoryid", categoryid);
			obj.put("dataadded", dataadded);
			obj.put("rate", rate);
			obj.put("token", token);
			obj.put("TokenUrl", TokenUrl);
			obj.put("encryption", encryption);
			obj.put("year", year);
			obj.put("pin_protected", pin_protected);		
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		return obj;
	}

}
