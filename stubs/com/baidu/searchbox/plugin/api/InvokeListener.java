// Stand-in for the host plugin framework's listener interface (com.baidu.searchbox.plugin.api.InvokeListener):
// the host hands it to a plugin, which pushes JSON messages back through onExecute.
package com.baidu.searchbox.plugin.api;

public interface InvokeListener {
    void onExecute(String json);
}
