/*
 * Performs one synchronous HTTP call per httpRequest invocation and wraps the outcome in a
 * ServerResponse. encode URL-encodes the parameters into one form string, which is appended to the
 * URL for GET or streamed as the body for POST. read then drains the reply stream into UTF-8 text.
 * The two timeout fields are public and read on every call, so callers can change them between
 * requests.
 */
package com.framework.utilityframe.webhelper;

import com.framework.utilityframe.log.log;

import org.apache.http.conn.ConnectTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP helper: sends the parameters as a form (POST) or a query string (GET) and, when
 * a STRING response is expected, returns the body text in a ServerResponse.
 */
public class HttpRequest {

	public enum HTTP_REQUEST_METHOD { POST, GET }

	public enum EXPECTED_RESPONSE { STRING, NO_RESPONSE }

	/**
	 * Values are in milliseconds: the connect wait defaults to 15 s and each read to 30 s.
	 */
	public int connect_timeout = 15000;
	public int read_timeout = 30000;

	public HttpRequest() {
	}

	public ServerResponse httpRequest(String url, HTTP_REQUEST_METHOD method, EXPECTED_RESPONSE expected,
			HashMap<String, String> params) throws ConnectTimeoutException {
		ServerResponse response = new ServerResponse();
		HttpURLConnection connection = null;
		try {
			String form = encode(params);
			if (method == HTTP_REQUEST_METHOD.GET && form.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + form;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(connect_timeout);
			connection.setReadTimeout(read_timeout);
			connection.setRequestMethod(method.name());
			String agent = System.getProperty("http.agent");
			if (agent != null) {
				connection.setRequestProperty("User-Agent", agent);
			}
			if (method == HTTP_REQUEST_METHOD.POST) {
				byte[] body = form.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length mode sends a Content-Length header and streams the body without
				// buffering it.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = connection.getResponseCode();
			response.response_int = code;
			response.response_boolean = code >= 200 && code < 300;
			// Statuses of 400 and up carry their body on the error stream; getInputStream would
			// throw for them instead.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			String text = read(in);
			if (expected == EXPECTED_RESPONSE.STRING) {
				response.response_string = text;
				try {
					// Only numeric bodies set response_double, e.g. " 42 " gives 42.0; any other
					// body leaves it at 0.
					response.response_double = Double.parseDouble(text.trim());
				} catch (NumberFormatException e) {
				}
			}
		} catch (SocketTimeoutException e) {
			// Connect and read timeouts both surface as SocketTimeoutException and are rethrown as
			// the declared ConnectTimeoutException, after finally disconnects.
			throw new ConnectTimeoutException("Timeout on " + url);
		} catch (java.net.ConnectException e) {
			// A refused connection is only logged; the caller gets a response with every field at
			// its default, response_int 0.
			log.e("HttpRequest", "connection refused " + url);
		} catch (Exception e) {
			e.printStackTrace();
			response.response_boolean = false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}

	private static String encode(HashMap<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		return form.toString();
	}

	private static String read(InputStream in) throws Exception {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return buffer.toString("UTF-8");
	}

	public static void debugServerResponse(ServerResponse response) {
		if (response == null) {
			log.i("HttpRequest", "no response");
			return;
		}
		log.i("HttpRequest", "status " + response.response_int + " ok " + response.response_boolean
				+ " body " + response.response_string);
	}
}
