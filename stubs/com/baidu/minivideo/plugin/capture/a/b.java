// Stand-in for the capture plugin's obfuscated preference helper
// (com.baidu.minivideo.plugin.capture.a.b): a(key, value) stores an int or a String in the
// plugin's preferences. Needs CapturePluginManager.init first.
package com.baidu.minivideo.plugin.capture.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.minivideo.plugin.capture.CapturePluginManager;

public class b {
    private static final String SP_NAME = "capture_plugin";

    private static SharedPreferences prefs() {
        return CapturePluginManager.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void a(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void a(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
