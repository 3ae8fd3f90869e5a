package com.solleria.greenhouse.entities;

import android.util.Log;

/**
 * App-wide logging; writes to android.util.Log only while isDebug is true (set by AppInfo.init
 * from the debuggable flag).
 */
public final class CustomLog {
    private static final String TAG = "SmartHome";

    /**
     * Public and mutable; false until set, so messages logged before AppInfo.init are dropped.
     */
    public static boolean isDebug = false;

    public static void print(String msg) {
        if (isDebug) {
            // String.valueOf turns a null message into "null" instead of passing null to Log.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void logD(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logE(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void logE(String tag, String msg, Throwable t) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg), t);
        }
    }
}
