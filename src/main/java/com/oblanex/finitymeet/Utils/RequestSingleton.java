/*
 * getInstance makes the queue on its first call only and ignores the context of later calls; being
 * synchronized, it cannot make two queues on racing first calls.
 */
package com.oblanex.finitymeet.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley RequestQueue of the process, made from the application context.
 */
public class RequestSingleton {
    private static RequestSingleton instance;
    private final RequestQueue requestQueue;

    private RequestSingleton(Context context) {
        // The application context outlives any one activity, so the queue keeps no screen alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new RequestSingleton(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
