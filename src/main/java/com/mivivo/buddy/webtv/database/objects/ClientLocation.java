/*
 * Holds location data as fourteen string fields covering coordinates, city, region, timezone,
 * postal code and network provider. Every field, lat and lon included, is text and defaults to an
 * empty string.
 */
package com.mivivo.buddy.webtv.database.objects;

import com.framework.utilityframe.database.DatabaseObject;

public class ClientLocation extends DatabaseObject {
	public ClientLocation() {
		super(ClientLocation.class, "");
	}
	 public String as = "";
	 public String city = "";
	 public String country = "";
	 public String countryCode = "";
	 public String isp = "";
	 public String lat = "";
	 public String lon = "";
	 public String org = "";
	 public String query = "";
	 public String region = "";
	 public String regionName = "";
	 public String status = "";
	 public String timezone = "";
	 public String zip = "";
}
