// Stand-in for the host plugin framework's invoker interface (com.baidu.searchbox.plugin.api.IPluginInvoker):
// the host calls a plugin's methods by name through invoke.
package com.baidu.searchbox.plugin.api;

import android.content.Context;

import java.util.Set;

public interface IPluginInvoker {
    Set<String> getMethodList();

    void invoke(Context context, String pluginId, String methodName, String jsonParam,
                InvokeCallback callback, InvokeListener[] listeners);
}
