/*
 * Gives one shared object per process, made by the first getInstance call, which holds the
 * application context. The Volley queue is made on first use. Requests go through
 * addToRequestQueue, and addresses are built from getURL.
 */
package com.calridex.quotes.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calridex.quotes.R;

/**
 * One a process: the Volley request queue and the quotes server's address.
 */
public class MySingleton {

    private static MySingleton instance;

    private final Context context;
    private RequestQueue requestQueue;

    private MySingleton(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized, so two threads cannot both see null and build two instances. Later calls
     * ignore their context argument.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new MySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Made on first use, so no queue exists until a request is added or the queue is asked
        // for.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * The server_url setting of the app's resources.
     */
    public String getURL() {
        return context.getString(R.string.server_url);
    }
}
