/*
 * Sets up app-wide pieces when the process starts: the static instance that getInstance returns,
 * then Sugar ORM and RawDb. The Volley queue is created lazily on first use, so every request
 * added through addToRequestQueue shares one queue.
 */
package com.solleria.greenhouse.applicationbase;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.orm.SugarContext;
import com.solleria.greenhouse.entities.database.RawDb;

/**
 * The application: starts Sugar ORM and RawDb, and holds the one Volley request queue of the app.
 */
public class SmartHomeLiteApplication extends Application {
    private static SmartHomeLiteApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
        SugarContext.init(this);
        RawDb.init(this);
    }

    public static synchronized SmartHomeLiteApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built from the application context, so the queue holds no reference to an activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
