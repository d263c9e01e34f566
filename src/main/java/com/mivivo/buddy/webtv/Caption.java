/*
 * Data holder for one caption: start and end times, text, style and region.
 */
package com.mivivo.buddy.webtv;

public class Caption {
	public Time start , end ;
	public String content = "";
	public Style style;
	public Region region;

}
