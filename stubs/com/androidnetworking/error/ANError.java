// Stand-in for Fast Android Networking (com.androidnetworking, not served here): ANError.
// errorCode is the HTTP status for an HTTP error reply and 0 for a transport or parse error;
// errorDetail is "responseFromServerError", "connectionError" or "parseError".
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {

    public static final String CONNECTION_ERROR = "connectionError";
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    public static final String PARSE_ERROR = "parseError";

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;
    /** An HTTP error reply (status >= 400). */
    public ANError(Response response, String errorBody) {
        super("HTTP " + response.code() + " " + response.message());
        this.errorCode = response.code();
        this.errorBody = errorBody;
        this.errorDetail = RESPONSE_FROM_SERVER_ERROR;
    }

    /** A transport (connectionError) or parse (parseError) failure. */
    public ANError(Throwable cause, String errorDetail) {
        super(cause);
        this.errorCode = 0;
        this.errorBody = null;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    @Override
    public String toString() {
        return "ANError{errorCode=" + errorCode + ", errorDetail=" + errorDetail + ", errorBody=" + errorBody
                + ", cause=" + getCause() + "}";
    }
}
