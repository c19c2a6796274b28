/*
 * The three public methods differ only in where the text comes from and how long it shows, and all
 * go through showToast.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread: each one is posted to the main looper.
 */
public class ToastManager {

    public static void show(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(Context context, int resId) {
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    private static void showToast(Context context, final String text, final int duration) {
        // The application context outlives the caller, so a posted toast never keeps an activity
        // alive or uses a finished one.
        final Context appContext = context.getApplicationContext();
        // The toast appears only when the main thread runs this post, not by the time show
        // returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, duration).show();
            }
        });
    }
}
