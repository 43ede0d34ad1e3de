// Stand-in for the host plugin framework's result callback (com.baidu.searchbox.plugin.api.InvokeCallback):
// a plugin answers one invoke call with a status code and a payload.
package com.baidu.searchbox.plugin.api;

public interface InvokeCallback {
    void onResult(int statusCode, String result);
}
