// Stand-in for the minivideo capture plugin's entry (com.baidu.minivideo.plugin.capture.CapturePlugin).
// init hands the context to CapturePluginManager, whose context the plugin's preference helper
// (a.b) writes with.
package com.baidu.minivideo.plugin.capture;

import android.content.Context;

public class CapturePlugin {

    public static void init(Context context) {
        CapturePluginManager.init(context);
    }
}
