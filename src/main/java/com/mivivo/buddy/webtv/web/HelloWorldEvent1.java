package com.mivivo.buddy.webtv.web;

/**
 * Immutable carrier of a single message, read through getMessage.
 */
public class HelloWorldEvent1 {

	private final String message;

	public HelloWorldEvent1(String s){
		message = s;
	}

	public String getMessage(){
		return message;
	}
}
