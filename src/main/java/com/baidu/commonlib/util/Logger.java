/*
 * Puts android.util.Log behind one switch: while DEBUG is true each method writes at its level,
 * and setting it to false silences all of them.
 */
package com.baidu.commonlib.util;

import android.util.Log;

/**
 * 日志打印工具
 */
public class Logger {

    /**
     * 是否调试. Each level writes only while this is true.
     */
    public static boolean DEBUG = true;

    public static void verbose(String tag, String msg) {
        if (DEBUG)
            Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (DEBUG)
            Log.d(tag, msg);
    }

    /**
     * Same as debug: it writes at Android's debug level.
     */
    public static void log(String tag, String msg) {
        if (DEBUG)
            Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (DEBUG)
            Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (DEBUG)
            Log.e(tag, msg);
    }
}
