package com.baidu.ugc.localfile.listener;

/**
 * Result of a local file task, delivered on the main thread: success flag, error text and the
 * task's result object.
 */
public interface OnTaskResultListener {
    void onResult(boolean flag, String msg, Object object);
}
