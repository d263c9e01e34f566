// Stand-in for Fast Android Networking (com.androidnetworking, not served here):
// OkHttpResponseAndJSONObjectRequestListener (the okhttp3 Response, headers readable, plus the parsed body).
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

import okhttp3.Response;

public interface OkHttpResponseAndJSONObjectRequestListener {
    void onResponse(Response okHttpResponse, JSONObject response);

    void onError(ANError anError);
}
