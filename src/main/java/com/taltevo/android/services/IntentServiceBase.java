/*
 * Gives every IntentService subclass executeRequest, which adds a Volley request to one queue
 * shared by all services and returns at once.
 */
package com.taltevo.android.services;

import android.app.IntentService;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * An IntentService that sends its REST requests through the app's one Volley queue.
 */
public abstract class IntentServiceBase extends IntentService {
    private static RequestQueue sRequestQueue;

    public IntentServiceBase(String name) {
        super(name);
    }

    protected void executeRequest(Request request) {
        getRequestQueue(getApplicationContext()).add(request);
    }

    /**
     * Synchronized so two worker threads can't each create a queue; the queue is built from the
     * application context and is never released.
     */
    private static synchronized RequestQueue getRequestQueue(Context appContext) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(appContext);
        }
        return sRequestQueue;
    }
}
