/*
 * Generic response envelope holding a typed result list, error and status codes and a long
 * timestamp; error_description starts empty, not null.
 */
package com.mivivo.buddy.webtv.database.objects;

import java.util.ArrayList;

public class ServerResponseObject<T> {
	public ArrayList<T> response_object; 
	public String error_description = "";
	public String extra_data;
	public int error_code;
	public int status_code;
	public long timestamp;
}
