/*
 * Sends publish requests with a retry limit in two ways. submitPost sends asynchronously through
 * VlogHttpRequest with this object as the callback and re-posts at once after each failure.
 * sendAndWaitResponse blocks the calling thread and loops until a non-empty JSON reply arrives or
 * the attempts run out. Both share the attempt counter read by getRequestTimes, and only the
 * blocking path writes exception messages and the attempt count to the buffer returned by
 * getLogMessage.
 */
package com.baidu.ugc.network;

import android.content.Context;

import com.baidu.ugc.provided.VlogHttpRequest;

import common.network.NetworkCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * description:视频发布网络请求，带重试机制
 */
public class PublishHttpRequest implements NetworkCallback {
    private Context context;
    private String mUrl;
    private NetworkCallback mCallback;
    private int mMaxRetryTimes;
    private int mCurRetryIimes;
    private HashMap<String, String> mParams;
    private StringBuffer mErrMsgSb = new StringBuffer();

    /**
     * 请求
     *
     * @param context 上下文
     * @param maxRetryTime 最大重试次数
     * @param url 接口地址
     * @param params 接口参数
     * @param callback 请求回调
     */
    public void submitPost(Context context, int maxRetryTime, String url,
                           HashMap<String, String> params, NetworkCallback callback) {
        this.context = context;
        this.mUrl = url;
        this.mMaxRetryTimes = maxRetryTime;
        mCurRetryIimes = 0;
        this.mParams = params;
        this.mCallback = callback;

        doPost();
    }

    private void doPost() {
        mCurRetryIimes++;
        VlogHttpRequest.submitPost(mUrl, mParams, this);
    }

    @Override
    public void onload(JSONObject result) {
        // Replies are forwarded without checking status or content, so any reply counts as success
        // and is never retried.
        if (mCallback != null) {
            mCallback.onload(result);
        }
    }

    @Override
    public void onFailed(String error) {
        if (mCurRetryIimes <= mMaxRetryTimes) {
            // Retries immediately with no delay. With a limit of 2, three posts are sent before
            // the caller gets the error.
            doPost();
        } else {
            if (mCallback != null) {
                mCallback.onFailed(error);
            }
        }
    }

    public JSONObject sendAndWaitResponse(int maxRetryTimes, String url, HashMap<String, String> params) {
        this.mMaxRetryTimes = maxRetryTimes;
        mCurRetryIimes = 0;
        this.mParams = params;
        this.mUrl = url;

        JSONObject result = null;
        // do-while makes at least one attempt even when maxRetryTimes is 0 or negative. With 2,
        // the counter goes 1, 2, 3 and the loop stops when 3 > 2, so there are three attempts.
        do {
            mCurRetryIimes++;
            try {
                result = VlogHttpRequest.sendAndWaitResponse(url, params);
                // A null reply or an empty object counts as a failure and is retried. The last
                // result is still returned, so the caller may receive null or an empty object.
                if (result != null && result.length() > 0){
                    break;
                }
            } catch (Exception e) {
                // Each message is wrapped in commas, so two failures with message "IO" leave
                // ",IO,,IO,".
                mErrMsgSb.append(',').append(e.getMessage()).append(',');
            }
        } while (mCurRetryIimes <= mMaxRetryTimes);
        // The buffer is never cleared, so repeated calls on one instance keep adding to the same
        // log text.
        mErrMsgSb.append("tryTimes:").append(mCurRetryIimes);

        return result;
    }

    public int getRequestTimes() {
        return mCurRetryIimes;
    }

    public String getLogMessage() {
        return mErrMsgSb.toString();
    }
}
