/*
 * Pushes events from the plugin to the host listener stored by PluginInvoker's "register" call.
 * Each method wraps its value as {"methodid": id, "param": value} and passes the JSON string to
 * onExecute; nothing is sent while no listener is registered.
 */
package com.baidu.gartelin.vlog;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginListenerPoster {

    public static void sendSyncPublishListener(String value) {
        if (PluginInvoker.mInvokeListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("methodid", PluginInvoker.PUBLISHMANAGER_LISTENER);
                jsonObject.put("param", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PluginInvoker.mInvokeListener.onExecute(jsonObject.toString());
        }
    }

    /**
     * Uses the same envelope as sendSyncPublishListener, tagged with AR_DATA_INIT_FAIL (108).
     */
    public static void sendArDataInitFaild(String value) {
        if (PluginInvoker.mInvokeListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("methodid", PluginInvoker.AR_DATA_INIT_FAIL);
                jsonObject.put("param", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PluginInvoker.mInvokeListener.onExecute(jsonObject.toString());
        }
    }


}
