/*
 * Base background task that takes string parameters, ends with a Boolean, and reports through
 * OnTaskResultListener; subclasses share the selected title, result and cancel flag.
 */
package com.baidu.ugc.aiphoto;

import android.os.AsyncTask;

public abstract class BaseTask extends AsyncTask<String, Void, Boolean> {

    protected String selectedTitle = "";
    protected boolean cancelled = false;
    protected Object result = null;
    protected OnTaskResultListener resultListener = null;


    public static final String NORMAL_ALBUM = "normal_album";
    public static final String SMART_ALBUM = "smart_album";

    /**
     * 任务结果监听器，主要是通知UI刷新数据
     */
    public static interface OnTaskResultListener {
        public void onResult(boolean succ, String taskName, Object result);
    }

    /**
     * Asks AsyncTask to cancel with interruption, then records cancelled so subclass code can
     * check it.
     */
    public void cancel() {
        super.cancel(true);
        cancelled = true;
    }

    /**
     * 设置监听器
     */
    public void setOnResultListener(OnTaskResultListener listener) {
        resultListener = listener;
    }
}
