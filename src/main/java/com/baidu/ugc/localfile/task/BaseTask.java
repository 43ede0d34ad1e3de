/*
 * Base for background jobs with no input. Each job reports a Boolean success, an error text and a
 * result object to an OnTaskResultListener on the main thread.
 */
package com.baidu.ugc.localfile.task;

import android.os.AsyncTask;

import com.baidu.ugc.localfile.listener.OnTaskResultListener;

/**
 *
 *  异步任务基类
 */
public abstract class BaseTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * 异常描述
     */
    protected String error = "test";

    /**
     * 中断
     */
    protected boolean interrupt = false;

    /**
     * 任务结果
     */
    protected Object result = null;

    /**
     * 结果回调
     */
    protected OnTaskResultListener resultListener = null;

    /**
     * Sets interrupt after cancelling, so onPostExecute skips the callback if it still runs.
     */
    public void cancel() {
        super.cancel(true);
        interrupt = true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!interrupt && resultListener != null) {
            resultListener.onResult(result, error, this.result);
        }
    }

    public void setOnResultListener(OnTaskResultListener listener) {
        resultListener = listener;
    }
}
