/*
 * Sends requests from the plugin to the host through the listener held in PluginInvokeHolder. Each
 * request is a JSON envelope with a numeric method id and a string param, passed to onExecute. The
 * boolean result only says whether a listener was registered. startMuxer also stores the client in
 * a static field, and abortMuxer clears it.
 */
package com.baidu.ugc;

import com.baidu.plugin.bridge.PluginInvokeHolder;
import com.baidu.ugc.editvideo.data.VideoMuxerData;
import com.baidu.ugc.post.remoteproccess.RemoteMuxerClient;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:插件接口
 *
 */

public class PluginListenerManager {

    public static RemoteMuxerClient mRemoteMuxerClient;
    /**
     * 执行混合 合成操作
     */
    public static boolean startMuxer(VideoMuxerData videoMuxerData, int isAr,RemoteMuxerClient client) {
        Gson gson = new Gson();
        String data = gson.toJson(videoMuxerData);
        JSONObject jsonObject = new JSONObject();
        try {
            // videoMuxerData is put in as a Gson string, not as a nested JSON object.
            jsonObject.put("arType", isAr);
            jsonObject.put("videoMuxerData", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The client is stored even when no listener exists and the call returns false.
        mRemoteMuxerClient = client;
        return callHostListner(105, jsonObject.toString());
    }

    /**
     * 取消混合 合成操作
     */
    public static boolean abortMuxer() {
        mRemoteMuxerClient = null;
        return callHostListner(106,null);
    }

    public static boolean callHostListner(int methodId, String param) {
        if (PluginInvokeHolder.invokeListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("methodid",methodId);
                // When param is null, as from abortMuxer, org.json put leaves the param key out of
                // the envelope.
                jsonObject.put("param",param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PluginInvokeHolder.invokeListener.onExecute(jsonObject.toString());
            return true;
        }
        return false;
    }

    public static boolean startRevertVideo(String cmd,String originalVideoPath, String inputFilePath,
            String outputfilePath) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd",cmd);
            jsonObject.put("inputPath",originalVideoPath);
            jsonObject.put("outputPath",inputFilePath);
            jsonObject.put("tempOutPath",outputfilePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callHostListner(107, jsonObject.toString());
    }
}
