/*
 * Callbacks SendSmsPresenter uses to show the progress and outcome of sending an SMS code.
 */
package com.baidu.huipai.view;

import com.baidu.commonlib.common.callback.ErrorCallback;

public interface SmsView extends ErrorCallback {
    void onSmsSendStarted();
    void onSmsSendSuccess();
    void onSmsSendFinished();
    void onSmsSessionExpired();
}
