/*
 * Thin wrappers that pass tag and message straight to the platform's error and info log.
 */
package com.taltevo.android.developer;

import android.util.Log;

/**
 * The app's log, written to android.util.Log.
 */
public class ELog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
