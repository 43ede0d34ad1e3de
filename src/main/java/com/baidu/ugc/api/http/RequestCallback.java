/*
 * Receives the RequestResult of an asynchronous IHttpRequester get or post.
 */
package com.baidu.ugc.api.http;

public interface RequestCallback {

    void onRequest(RequestResult result);
}
