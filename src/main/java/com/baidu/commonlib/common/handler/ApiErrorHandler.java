package com.baidu.commonlib.common.handler;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.callback.ApiCallback;
import com.baidu.commonlib.util.ToastUtils;

public class ApiErrorHandler implements ApiCallback {
    /**
     * ApiClient hands a reply's body to onError(reqCode, json) and a failure to onApiError; they
     * are passed on as onSuccess and onError(ApiException), the names subclasses override.
     */
    @Override
    public void onApiError(ApiException e) {
        onError(e);
    }

    @Override
    public void onError(int reqCode, String failureCode) {
        onSuccess(reqCode, failureCode);
    }

    public void onSuccess(int reqCode, String content) {

    }

    public void onError(ApiException e) {
        ToastUtils.showToast(DataManager.getInstance().getContext(), e.getErrMessage());
    }
}
