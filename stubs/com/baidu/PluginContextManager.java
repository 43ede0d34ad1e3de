// Stand-in for the plugin framework's context holder (com.baidu.PluginContextManager). In this app
// the video SDK runs in the host itself, so the plugin context is the context it is given.
package com.baidu;

import android.content.Context;

public class PluginContextManager {
    private static Context sPluginContext;

    public static void initPluginContext(Context context) {
        sPluginContext = context;
    }

    public static Context getPluginContext() {
        return sPluginContext;
    }
}
