/*
 * Base link of a chain of post-processing steps, where each link holds the shared post data, its
 * own progress weight and a state listener. A subclass overrides handle(), does its work, then
 * calls nextChain(), which first reports this link as finished with its weight and then runs the
 * next link set through next(). A failure goes through handlePostVideoFail, which tells the
 * listener and does not advance. next() must be called before handle() for the chain to continue.
 */
package com.baidu.ugc.post.newpost.chain;

import android.util.Log;

import com.baidu.ugc.log.ErrorLogInfo;
import com.baidu.ugc.log.PageInfo;
import com.baidu.ugc.post.PostConstant;
import com.baidu.ugc.post.data.VLogPostManagerData;
import com.baidu.ugc.post.newpost.IVLogChain;

public abstract class BaseVLogChain implements IVLogChain {

    protected IVLogChain mNextChain;
    protected VLogPostManagerData mVideoPostManagerData;
    /**
     * This link's weight, passed unchanged with each local progress value to onProgressChanged and
     * to onChainFinished; it is not scaled here.
     */
    private int mPercentage;
    public OnStateChangedListener mOnStateChangedListener;

    public BaseVLogChain(VLogPostManagerData data, int percentage, OnStateChangedListener listener) {
        mVideoPostManagerData = data;
        mPercentage = percentage;
        mOnStateChangedListener = listener;
    }

    /**
     * next chain
     */
    @Override
    public void next(IVLogChain chain) {
        mNextChain = chain;
    }

    /**
     * Does nothing by default; subclasses call super.handle() first and then do their own work.
     */
    @Override
    public void handle() {
    }

    /**
     * 通知状态变化
     *
     * @param status
     */
    protected void notifyStatusChanged(int status) {
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStatusChanged(status);
        }
    }

    /**
     * 通知进度变化
     *
     * @param progress
     */
    protected void notifyPostProgress(int progress) {
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onProgressChanged(mPercentage, progress);
        }
    }

    /**
     * 失败
     */
    protected void handlePostVideoFail() {
        // Reports a failure with an empty result and no log or page info.
        handlePostVideoFail("", null, null);
    }

    /**
     * 失败
     *
     * @param result
     * @param errorLogInfo 日志相关参数，供外部上报错误使用
     * @param pageInfo     pageInfo
     */
    protected void handlePostVideoFail(String result, ErrorLogInfo errorLogInfo, PageInfo pageInfo) {
        // The listener gets this link as the failing one; with no listener the failure is only
        // logged in debug builds, and the chain stops either way because nextChain is not called.
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onFail(result, this, errorLogInfo, pageInfo);
        }
        if (PostConstant.DEBUG) {
            Log.e("vlog", "BasePostChain handlePostVideoFail = " + result);
        }
    }

    /**
     * 到下一个chain
     */
    protected void nextChain() {
        // end() runs before the next link's handle(), so the listener sees this link finish before
        // any progress from the next one; with no next link the chain simply stops after end().
        end();
        if (mNextChain != null) {
            mNextChain.handle();
        }
    }

    /**
     * this chain end
     */
    protected void end() {
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onChainFinished(mPercentage);
        }
    }

}
