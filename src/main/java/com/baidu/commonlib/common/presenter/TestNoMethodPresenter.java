/*
 * Posts a request with a fixed userId to the guest-book count endpoint through NetWorkManager,
 * using a RequestDrWithNoMethod, and hands the parsed BusinessCountResponse to the callback.
 * Errors show the parent's toast and then pass the exception's code to the callback.
 */
package com.baidu.commonlib.common.presenter;

import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.RequestDrWithNoMethod;
import com.baidu.commonlib.common.iview.NetCallBack;
import com.baidu.commonlib.net.NetWorkManager;
import com.baidu.commonlib.util.JacksonUtil;
import com.baidu.commonlib.util.LogUtil;

import java.util.List;

public class TestNoMethodPresenter extends BasePresenter {
    private String url = "https://api.baidu.com/json/mobile/v1/GuestBookApiService/getNoDealNumber";
    private NetCallBack<BusinessCountResponse> view;

    public TestNoMethodPresenter(NetCallBack<BusinessCountResponse> callBack) {
        this.view = callBack;
    }

    public void getCount() {
        BusinessUserRequest userRequest = new BusinessUserRequest();
        userRequest.userId = 630152;
        RequestDrWithNoMethod request = new RequestDrWithNoMethod();
        NetWorkManager.getInstance().exceutePostForDr(userRequest, url, request, this, false, 1);
    }

    @Override
    public void onSuccess(int requestType, String result) {
        LogUtil.d("testtag", "onSuccess");
        try {
            // A parse failure only prints the trace, so the callback hears nothing in that case.
            BusinessCountResponse response = JacksonUtil.str2Obj(result, BusinessCountResponse.class);
            view.onReceivedData(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(ApiException e) {
        super.onError(e);
        view.onReceivedDataFailed(e.getCode());
    }

    /**
     * The reply JSON is parsed into this shape: a list of entries, each holding one count field.
     */
    public static class BusinessCountResponse {
        public List<Data> data;
    }

    public static class Data {
        public int bookInitCnt;
    }

    /**
     * This class is inner and non-static, so each instance holds a reference to the presenter.
     */
    class BusinessUserRequest {
        public long userId;
    }


}
