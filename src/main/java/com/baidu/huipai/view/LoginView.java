/*
 * Callbacks LoginSmsPresenter uses to show progress and report the SMS login result.
 */
package com.baidu.huipai.view;

import com.baidu.commonlib.common.callback.ErrorCallback;

public interface LoginView extends ErrorCallback {
    void onLoginSuccess();
    void onLoginFailed();
    void showProgress();
    void hideProgress();
}
