package com.baidu.ugc.provided;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.api.http.IHttpRequester;
import com.baidu.ugc.api.http.RequestCallback;
import com.baidu.ugc.api.http.RequestResult;

import common.network.NetworkCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's server requests, sent through the host app's IHttpRequester.
 */
public class VlogHttpRequest {

    private static IHttpRequester getRequester() {
        return UgcSdk.getInstance().getIPoxy().getHttpRequester();
    }

    /**
     * Posts params (API method to query string) to host. A result with code 0 whose text is a
     * JSON object reaches onload; any other result reaches onFailed. callback may be null.
     */
    public static void submitPost(String host, Map<String, String> params, final NetworkCallback callback) {
        getRequester().postAsyncRequest(host, params, new RequestCallback() {
            @Override
            public void onRequest(RequestResult result) {
                if (callback == null) {
                    return;
                }
                if (result == null || result.code != 0) {
                    callback.onFailed(result == null ? "no result" : "code " + result.code);
                    return;
                }
                JSONObject json;
                try {
                    json = new JSONObject(result.result);
                } catch (JSONException | NullPointerException e) {
                    callback.onFailed(e.getMessage());
                    return;
                }
                callback.onload(json);
            }
        });
    }

    /**
     * Posts params to url on the calling thread. null when the request fails; a reply that is no
     * JSON object throws.
     */
    public static JSONObject sendAndWaitResponse(String url, Map<String, String> params) throws JSONException {
        RequestResult result = getRequester().postRequest(url, params);
        if (result == null || result.code != 0 || result.result == null) {
            return null;
        }
        return new JSONObject(result.result);
    }

    /**
     * Sends cmd with the fields of data on the calling thread; the response text, or null.
     */
    public static String executeNetworkRequest(String cmd, JSONObject data, boolean isPost) {
        return getRequester().executeNetworkRequest(cmd, data, isPost);
    }
}
