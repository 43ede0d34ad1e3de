// Stand-in for the minivideo capture plugin's manager
// (com.baidu.minivideo.plugin.capture.CapturePluginManager). It only keeps the context it is
// given, which the plugin's preference helper (a.b) writes with.
package com.baidu.minivideo.plugin.capture;

import android.content.Context;

public class CapturePluginManager {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
