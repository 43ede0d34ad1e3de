// Stand-in for the plugin framework's base class (com.baidu.PluginBase), which a plugin's
// Application extends. initPluginContext keeps the context in PluginContextManager.
package com.baidu;

import android.content.Context;

public class PluginBase {

    public static void initPluginContext(Context context) {
        PluginContextManager.initPluginContext(context);
    }
}
