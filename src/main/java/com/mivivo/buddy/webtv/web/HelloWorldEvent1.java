package com.mivivo.buddy.webtv.web;

/**
 * Immutable carrier of a single message, read through getMessage1.
 */
public class HelloWorldEvent1 {

	private final String message;

	public HelloWorldEvent1(String s){
		message = s;
	}

	public String getMessage1(){
		return message;
	}
}
