/*
 * Bundles what GsonRequest needs: the command it serializes, the URL it posts to and the class it
 * parses the answer into.
 */
package com.taltevo.android.rest;

import android.content.Context;

import com.taltevo.android.preferences.LocalPreferences;

/**
 * A call to the REST server: the command sent, the API path it goes to and the class of its
 * answer. The server's address is the LocalPreferences setting KEY_SERVER_BASE.
 */
public class RestRequestBase {
    private final Context mContext;
    private final Object mCommand;
    private final String mApi;
    private final Class<?> mResponseClass;

    public RestRequestBase(Context context, Object command, String api, Class<?> responseClass) {
        mContext = context;
        mCommand = command;
        mApi = api;
        mResponseClass = responseClass;
    }

    public Object getCommand() {
        return mCommand;
    }

    public String getUrl() {
        return LocalPreferences.getString(mContext, LocalPreferences.KEY_SERVER_BASE, "") + mApi;
    }

    public Class<?> getResponseClass() {
        return mResponseClass;
    }
}
