package com.baidu.commonlib.common.presenter;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.iview.ApiRequestListener;
import com.baidu.wolf.sdk.common.util.ToastUtil;

/**
 * Shows an ApiException's error message as a toast through the DataManager context and ignores
 * success; subclasses override onSuccess and call super.onError before their own handling.
 */
public class BasePresenter implements ApiRequestListener {
    private static final String TAG = "BasePresenter";

    @Override
    public void onError(ApiException e) {
        ToastUtil.showToast(DataManager.getInstance().getContext(), e.getErrMessage());
    }

    @Override
    public void onSuccess(int requestType, String result) {

    }


}
