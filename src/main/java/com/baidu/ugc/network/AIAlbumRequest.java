/*
 * Posts form parameters to a URL through VlogHttpRequest and, when the transport reports failure,
 * posts again after a delay on SafeHandler until the attempt limit is reached. The instance is its
 * own NetworkCallback: submitPost stores the request state and resets the counter, doPost counts
 * and sends, and onload and onFailed decide what the caller sees. A reply counts as success only
 * when status is 0 and data.memory_photo is an object. One instance holds one request's state, so
 * a second submitPost on it overwrites the first.
 */
package com.baidu.ugc.network;

import android.content.Context;

import com.baidu.ugc.provided.VlogHttpRequest;
import com.baidu.ugc.utils.SafeHandler;

import common.network.NetworkCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * description:AI相册网络请求，带重试机制
 */
public class AIAlbumRequest implements NetworkCallback {
    private Context context;
    private String mUrl;
    private NetworkCallback mCallback;
    private int mMaxRetryTimes;
    private int mCurRetryIimes;
    private long mRetryDelay;
    private HashMap<String, String> mParams;
    private StringBuffer mErrMsgSb = new StringBuffer();

    /**
     * 请求
     *
     * @param context      上下文
     * @param maxRetryTime 最大重试次数
     * @param retryDelay   重试间隔，毫秒
     * @param url          接口地址
     * @param params       接口参数
     * @param callback     请求回调
     */
    public void submitPost(Context context, int maxRetryTime, long retryDelay, String url,
                           HashMap<String, String> params, NetworkCallback callback) {
        this.context = context;
        this.mUrl = url;
        this.mMaxRetryTimes = maxRetryTime;
        this.mRetryDelay = retryDelay;
        mCurRetryIimes = 0;
        this.mParams = params;
        this.mCallback = callback;

        doPost();
    }

    private void doPost() {
        // The counter is raised before sending, so it is 1 after submitPost. With maxRetryTime 2,
        // onFailed allows attempts 2 and 3, which makes three posts in total.
        mCurRetryIimes++;
        VlogHttpRequest.submitPost(mUrl, mParams, this);
    }

    @Override
    public void onload(JSONObject result) {
        // A null reply or one that fails any of these checks is passed straight on as onFailed("")
        // and is not retried. Only transport failures arriving through onFailed are retried.
        if (result != null && result.optInt("status") == 0 && result.optJSONObject("data") != null
                && result.optJSONObject("data").optJSONObject("memory_photo") != null) {
            //接口请求成功
            if (mCallback != null) {
                mCallback.onload(result);
            }
        } else {
            //接口请求失败
            if (mCallback != null) {
                mCallback.onFailed("");
            }
        }
    }

    @Override
    public void onFailed(String error) {
        // Retries while attempts made are at most the limit. After the last allowed attempt fails,
        // the caller receives that attempt's error string.
        if (mCurRetryIimes <= mMaxRetryTimes) {
            SafeHandler.getInst().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doPost();
                }
            }, mRetryDelay);
        } else {
            if (mCallback != null) {
                mCallback.onFailed(error);
            }
        }
    }


    public int getRequestTimes() {
        return mCurRetryIimes;
    }

    public String getLogMessage() {
        return mErrMsgSb.toString();
    }
}
