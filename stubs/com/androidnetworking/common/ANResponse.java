// Stand-in for Fast Android Networking (com.androidnetworking, not served here): the result of a
// synchronous execute* call: either a parsed result or an ANError, plus the okhttp3 Response.
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public class ANResponse<T> {

    private final T result;
    private final ANError error;
    private final Response okHttpResponse;

    ANResponse(T result, ANError error, Response okHttpResponse) {
        this.result = result;
        this.error = error;
        this.okHttpResponse = okHttpResponse;
    }

    public T getResult() {
        return result;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public ANError getError() {
        return error;
    }

    public Response getOkHttpResponse() {
        return okHttpResponse;
    }
}
