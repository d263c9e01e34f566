package com.framework.utilityframe.webhelper;

/**
 * Result of one HttpRequest call: the body as text, whether the server answered with a 2xx
 * status, the HTTP status code, and the body read as a number when it is one.
 */
public class ServerResponse {

	public String response_string = null;
	public boolean response_boolean = false;
	public double response_double = 0;
	public int response_int = 0;

	public ServerResponse() {
	}
}
