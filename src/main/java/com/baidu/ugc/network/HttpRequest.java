/*
 * Base job that HttpManager runs on its pool: it gets a response string, parses it with the
 * subclass's parse, and delivers the parsed value on the main thread. When caching is on (the
 * default) and a cached response is found, that response is used at once while a network call
 * refreshes the cache in the background. Without a cached response, the network is called
 * synchronously and its result saved. A null parse result goes to onError and any other result to
 * onSuccess, both empty here for subclasses to override.
 */
package com.baidu.ugc.network;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.ugc.Config;
import com.baidu.ugc.provided.VlogHttpRequest;
import com.baidu.ugc.utils.FileUtils;

import java.io.File;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * http请求结构。
 * request 作为线程池的一个工作线程。
 * 支持将所有的网络请求和回调包装在一个request中。
 */
public abstract class HttpRequest<T> implements Runnable {

    private static final String TAG = "HttpRequest";

    //请求的url
    protected String mUrl;

    //请求的参数
    protected JSONObject mData;

    //请求对应，线程池future
    protected Future mFuture;

    /**
     * Where responses are cached. saveToCache writes nothing while this is null, so a subclass
     * must set it before caching has any effect.
     */
    protected File mCacheFile;

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    //请求的tag
    protected Object mTag;

    public HttpRequest() {

    }

    public JSONObject getData() {
        return mData;
    }

    public void setData(JSONObject data) {
        mData = data;
    }

    /**
     * 使用url，data进行构造
     *
     * @param url
     * @param data
     */
    public HttpRequest(String url, JSONObject data) {
        this.mUrl = url;
        mData = data;
    }

    /**
     * 设置请求的 url
     *
     * @param url
     */
    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setFuture(Future future) {
        mFuture = future;
    }

    public Future getFuture() {
        return mFuture;
    }


    @Override
    public void run() {
        String response = null;
        // On a cache hit, the delivered result is the stored response. The fresh network response
        // only affects the next run.
        boolean cache = useCache();
        if (cache) {
            response = FileUtils.readText(mCacheFile);
        }
        // Missing or empty cached text falls back to a synchronous network call.
        if (TextUtils.isEmpty(response)) {
            response = executeNetwork();
            saveToCache(response);
            if (Config.DEBUG) {
                Log.d(TAG, "首次网络请求");
            }
        } else {
            // The refresh runs as a separate pool task that the manager does not track, so
            // cancelling this request does not stop it.
            HttpManager.getInstance().submitThread(new Runnable() {
                @Override
                public void run() {
                    saveToCache(executeNetwork());
                }
            });
            if (Config.DEBUG) {
                Log.d(TAG, "目前正在用缓存，并且网络请求缓存新数据");
            }
        }

        if (Config.DEBUG) {
            Log.d(TAG, "response = " + response);
        }
        // parse may receive null or empty text when the network call returns nothing, so
        // subclasses must handle that case.
        final T t = parse(response);
        // Cancellation is checked only after the network and parse work is done. A cancelled
        // request skips both the UI callback and removeRequest, because cancelRequest has already
        // dropped it from the list.
        if (mFuture != null && mFuture.isCancelled()) {
            //被取消了
            return;
        }

        HttpManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (t == null) {
                    onError();
                } else {
                    onSuccess(t);
                }
            }
        });

        // Runs on the worker after the UI post is queued, so the manager's list holds only
        // requests that have not reached this point.
        HttpManager.getInstance().removeRequest(this);

    }

    public String executeNetwork() {
        return VlogHttpRequest.executeNetworkRequest(mUrl, mData, true);
    }

    public void saveToCache(String response) {
        // Empty responses are never written, so a failed network call leaves the previously cached
        // text in place.
        if (mCacheFile == null || TextUtils.isEmpty(response) || !useCache()) {
            return;
        }
        FileUtils.saveText(mCacheFile.getAbsolutePath(), response);
        if (Config.DEBUG) {
            Log.d(TAG, "saveToCache " + mCacheFile.getAbsolutePath());
        }
    }

    /**
     * Subclasses return false to always use the network and never read or write the cache file.
     */
    public boolean useCache() {
        return true;
    }

    public void onError() {

    }

    public void onSuccess(T data) {

    }

    public abstract T parse(String response);


}
