/*
 * Static helpers over one private preferences file named by NAME_DEFAULT, opened through the SDK's
 * context on every call. Each write builds an editor with the change and passes it to c.a. Each
 * read goes straight to the preferences and returns the caller's default, or null for strings,
 * when the key is absent. Ints are stored and read as longs, so putInt and getInt must be used as
 * a pair.
 */
package com.baidu.ugc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.minivideo.plugin.capture.a.c;
import com.baidu.ugc.UgcSdk;

/**
 * SharedPreferences管理工具类
 *
 */
public class SpUtils {


    /**
     * 默认的sp name  key
     */
    public static final String NAME_DEFAULT = "ugc_capture";

    public static SharedPreferences getSp() {
        SharedPreferences sp = UgcSdk.getInstance().getContext().getSharedPreferences(NAME_DEFAULT, Context.MODE_PRIVATE);
        return sp;
    }

    public static void putString(String key, String value) {
        c.a(getSp().edit().putString(key, value));
    }

    public static void putInt(String key, int value) {
        // The int is widened and stored as a long; reading this key as an int through plain
        // SharedPreferences would fail on the type mismatch.
        c.a(getSp().edit().putLong(key, value));
    }

    public static void putLong(String key, long value) {
        c.a(getSp().edit().putLong(key, value));
    }

    public static void putBoolean(String key, boolean value) {
        c.a(getSp().edit().putBoolean(key, value));
    }

    public static String getString(String key) {
        return getSp().getString(key, null);
    }

    /**
     * Reads the long written by putInt and returns it as a long, not an int.
     */
    public static long getInt(String key, int defaultValue) {
        return getSp().getLong(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getSp().getLong(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSp().getBoolean(key, defaultValue);
    }

    public static void remove(String key) {
        c.a(getSp().edit().remove(key));
    }
}
