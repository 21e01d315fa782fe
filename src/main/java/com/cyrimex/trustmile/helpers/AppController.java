/*
 * Keeps the application instance in a static field when the app starts, and creates the shared
 * Volley queue on the first request added, tagging each request with CommonDef.TAG.
 */
package com.cyrimex.trustmile.helpers;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley queue that every request goes through.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        if (mRequestQueue == null) {
            // Built on the application context, so the queue holds no screen.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        req.setTag(CommonDef.TAG);
        mRequestQueue.add(req);
    }
}
