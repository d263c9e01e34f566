/*
 * Generic response envelope holding a list of typed results plus error text, extra data, error and
 * status codes. Its timestamp is a float, and error_description starts as null.
 */
package com.mivivo.buddy.webtv.database.objects;

import java.util.ArrayList;

public class ServerResponseLoginObject<T> {
	public ArrayList<T> response_object; 
	public String error_description;
	public String extra_data;
	public int error_code;
	public int status_code;
	public float timestamp;
}
