/*
 * Holds one message string, set at construction and never changed.
 */
package com.mivivo.buddy.webtv.web;

public class EventCatchUp {

	private final String message;

	public EventCatchUp(String s){
		message = s;
	}

	public String getMessage(){
		return message;
	}
}
