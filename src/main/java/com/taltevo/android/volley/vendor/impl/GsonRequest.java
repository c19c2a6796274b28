/*
 * Volley request that sends a RestRequestBase. The URL is fixed when the request is built, and
 * getBody serializes the command. parseNetworkResponse decodes the body with the charset from the
 * headers and maps it into the response class. deliverResponse then hands the result to the
 * listener.
 */
package com.taltevo.android.volley.vendor.impl;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.taltevo.android.rest.RestRequestBase;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Posts a RestRequestBase's command as JSON to its URL and parses the JSON answer into its
 * response class.
 */
public class GsonRequest<T> extends Request<T> {
    private static final Gson GSON = new Gson();

    private final RestRequestBase mRequest;
    private final Response.Listener<T> mListener;

    public GsonRequest(RestRequestBase request, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(Method.POST, request.getUrl(), errorListener);
        mRequest = request;
        mListener = listener;
        // Every command goes to the same URL, so an answer is never taken from the cache.
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Serialized anew on each call, always as UTF-8 to match the charset in the content type.
        return GSON.toJson(mRequest.getCommand()).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cast is unchecked: if the response class isn't a T, the error shows up only
            // where the listener uses the value.
            T result = (T) GSON.fromJson(json, mRequest.getResponseClass());
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
