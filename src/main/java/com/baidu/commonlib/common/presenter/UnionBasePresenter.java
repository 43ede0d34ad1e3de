/*
 * Ignores both success and error, so subclasses must handle every outcome themselves.
 */
package com.baidu.commonlib.common.presenter;

import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.iview.ApiRequestListener;

public class UnionBasePresenter implements ApiRequestListener {

    @Override
    public void onSuccess(int requestType, String result) {

    }

    @Override
    public void onError(ApiException e) {
    }
}
