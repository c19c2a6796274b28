/*
 * Stores the JS cache's version string in the local preferences under one fixed key.
 */
package com.taltevo.android.manager;

import android.content.Context;

import com.taltevo.android.preferences.LocalPreferences;

public class SharedPreferenceManager {
    private static final String KEY_JS_CACHE_VERSION = "js_cache_version";

    public static void saveJsCacheVersion(Context context, String version) {
        LocalPreferences.saveString(context, KEY_JS_CACHE_VERSION, version);
    }
}
