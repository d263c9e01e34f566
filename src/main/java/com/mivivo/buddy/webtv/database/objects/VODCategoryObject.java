/*
 * Holds a VOD category with pay and password fields, a sort order and two icon URLs. It can write
 * its fields to JSON or reduce an icon URL to a file name.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

import org.json.JSONException;
import org.json.JSONObject;

public class VODCategoryObject extends DatabaseObject{
    public VODCategoryObject() {
        super(VODCategoryObject.class, "id");
    }

	public String id = "" ;
	public String name = "";
	public String pay = "";
	public String password = "";
	public int sorting = 0;
	public String IconUrl = "";
	public String small_icon_url = "";

	/**
	 * For example, "a/b/Top Movies.png" becomes "Top%20Movies.png", and a URL without any '/' is
	 * returned unchanged.
	 */
	public static String getFilename(String url){
		String file_name = url.substring( url.lastIndexOf('/')+1, url.length() );
		file_name = file_name.replace(" ", "%20");
		return 	file_name;
	}

	/**
	 * The JSON keys match the field names exactly; a JSONException is only printed, so the object
	 * may come back partly filled.
	 */
	public JSONObject toJsonObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("name", name);
			obj.put("pay", pay);
			obj.put("password", password);
			obj.put("sorting", sorting);
			obj.put("IconUrl", IconUrl);
			obj.put("small_icon_url", small_icon_url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
