/*
 * Holds one static Context: set stores it, and get returns it, or null before any set.
 */
package com.baidu.ugc;

import android.content.Context;

import com.baidu.PluginBase;

public class Application extends PluginBase {
    private static Context sInstance;

    public static void set(Context context) {
        sInstance = context;
    }

    public static Context get() {
        return sInstance;
    }
}
