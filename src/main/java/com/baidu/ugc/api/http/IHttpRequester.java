package com.baidu.ugc.api.http;

import org.json.JSONObject;

import java.util.Map;

/**
 * The host app's HTTP client, used by the SDK for all its server requests.
 */
public interface IHttpRequester {

    RequestResult getRequest(String url);

    void getAsyncRequest(String url, RequestCallback callback);

    RequestResult postRequest(String url, Map<String, String> params);

    /**
     * params maps each API method (e.g. "vlog/saveinit") to its query string.
     */
    void postAsyncRequest(String url, Map<String, String> params, RequestCallback callback);

    /**
     * Sends cmd with the fields of jsonObject and returns the response text, or null on failure.
     */
    String executeNetworkRequest(String cmd, JSONObject jsonObject, boolean isPost);
}
