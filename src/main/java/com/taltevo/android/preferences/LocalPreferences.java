/*
 * Reads and writes settings in the application's default SharedPreferences, so any context reaches
 * the same file.
 */
package com.taltevo.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's local settings, kept in its default SharedPreferences.
 */
public class LocalPreferences {
    /** The signed-in account's uid; absent when no one is signed in. */
    public static final String KEY_UID = "uid";
    /** The REST server's address, such as "http://host:port", that API paths are appended to. */
    public static final String KEY_SERVER_BASE = "server_base";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns 0 when no account is signed in.
     */
    public static long getUid(Context context) {
        // The uid must be stored as a long; a value stored under another type makes getLong throw.
        return getPreferences(context).getLong(KEY_UID, 0);
    }
}
