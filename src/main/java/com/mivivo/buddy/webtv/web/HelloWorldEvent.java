package com.mivivo.buddy.webtv.web;

/**
 * EventBus message carrying one text (the button the schedule dialog wants shown).
 */
public class HelloWorldEvent {

	private final String message;

	public HelloWorldEvent(String s) {
		message = s;
	}

	public String getMessage() {
		return message;
	}
}
