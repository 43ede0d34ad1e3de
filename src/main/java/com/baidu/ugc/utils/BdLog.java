/*
 * Wraps android.util.Log: debug messages pass only while the static debug flag is true, and errors
 * always pass. The forms without a tag log under the fixed tag BdLog.
 */
package com.baidu.ugc.utils;

import android.util.Log;

import com.baidu.ugc.Config;

/**
 * The SDK's log. debug follows Config.DEBUG.
 */
public class BdLog {
    private static final String TAG = "BdLog";

    /**
     * Public and mutable, so debug logging can be switched at run time.
     */
    public static boolean debug = Config.DEBUG;

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    /**
     * Errors are logged whatever debug says.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, "", e);
    }
}
