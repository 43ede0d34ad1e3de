/*
 * Gates the android.util.Log wrappers on one static switch: each method forwards tag and message
 * to the same-level Log call only while sDebug is true, so setting it false silences all of them
 * at once.
 */
package com.baidu.commonlib.util;

import android.util.Log;

/**
 * 日志打印工具
 */
public class LogUtil {

    /**
     * 是否调试
     */
    public static boolean sDebug = true;
    public static boolean isOnline = false;
    public static void v(String tag, String msg) {
        if (sDebug)
            Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (sDebug)
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sDebug)
            Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (sDebug)
            Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (sDebug)
            Log.e(tag, msg);
    }
}
