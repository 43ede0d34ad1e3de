package com.baidu.ugc.utils;

import android.util.Log;

import com.baidu.ugc.Config;

/**
 * The SDK's log. debug follows Config.DEBUG.
 */
public class BdLog {
    public static boolean debug = Config.DEBUG;

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
