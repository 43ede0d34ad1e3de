/*
 * Posts form parameters through VlogHttpRequest for a liveness check and retries after a delay on
 * SafeHandler until the attempt limit is reached. The instance acts as its own NetworkCallback,
 * with submitPost, doPost, onload and onFailed sharing the URL, parameters and attempt counter. A
 * reply succeeds only when status is 0, data is an object and data.alivecheck equals 1. Each other
 * reply is routed through onFailed(""), so bad content is retried just like a transport failure
 * and counts toward the same limit.
 */
package com.baidu.ugc.network;

import android.content.Context;

import com.baidu.ugc.provided.VlogHttpRequest;
import com.baidu.ugc.utils.SafeHandler;

import common.network.NetworkCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * description:alivecheck 校验的网络请求，带重试机制
 */
public class AliveHttpRequest  implements NetworkCallback {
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
        // The counter includes the first post. With maxRetryTime 2, up to three posts are sent.
        mCurRetryIimes++;
        VlogHttpRequest.submitPost(mUrl, mParams, this);
    }

    @Override
    public void onload(JSONObject result) {
        // optInt returns 0 for a missing key, so a reply without status passes this check, while a
        // missing alivecheck reads as 0 and fails below.
        int errno = result.optInt("status");
        if (errno != 0) {
            // Going through onFailed rather than calling the caller directly schedules another
            // attempt if any remain. When none remain, the caller gets the empty error string.
            onFailed("");
            return;
        }

        JSONObject data = result.optJSONObject("data");
        if(data == null) {
            onFailed("");
            return;
        }

        int aliveCheck = data.optInt("alivecheck");
        if(aliveCheck != 1) {
            onFailed("");
            return;
        }
        if (mCallback != null) {
            mCallback.onload(result);
        }
    }

    @Override
    public void onFailed(String error) {
        // For example, with a limit of 1, the first failure (counter 1) schedules a delayed retry
        // and the second failure (counter 2) reports to the caller.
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


    /**
     * Counts every post sent, including the first one.
     */
    public int getRequestTimes() {
        return mCurRetryIimes;
    }

    public String getLogMessage() {
        return mErrMsgSb.toString();
    }
}
