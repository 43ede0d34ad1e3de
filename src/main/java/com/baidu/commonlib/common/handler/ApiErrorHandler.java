package com.baidu.commonlib.common.handler;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.callback.ApiCallback;
import com.baidu.commonlib.util.ToastUtils;

public class ApiErrorHandler implements ApiCallback {
    @Override
    public void onApiError(ApiException e) {
        ToastUtils.showToast(DataManager.getInstance().getContext(), e.getErrMessage());
    }

    @Override
    public void onError(int reqCode, String failureCode) {

    }
}
