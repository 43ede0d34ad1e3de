package com.baidu.commonlib.common.callback;

import com.baidu.commonlib.common.ApiException;

public interface ApiCallback {

    /**
     * onApiError
     * @param e ApiException
     */
    void onApiError(ApiException e);

    /**
     * api返回失败信息
     * @param reqCode requestCode
     * @param failureCode 失败码
     */
    void onError(int reqCode, String failureCode);
}
