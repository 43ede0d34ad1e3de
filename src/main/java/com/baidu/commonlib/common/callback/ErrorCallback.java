/*
 * Single-method callback through which an ApiException is reported to the caller.
 */
package com.baidu.commonlib.common.callback;

import com.baidu.commonlib.common.ApiException;

public interface ErrorCallback {

    /**
     * api返回失败信息
     * @param e ApiException
     */
    void onException(ApiException e);
}
