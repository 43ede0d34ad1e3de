/*
 * Requests a security code for a user name, the first step of the change-password flow. The
 * request is posted as JSON through ApiClient to the getSecurityCode path on the update server.
 * The reply is parsed into a GetSecurityCodeResponse for the DataCallback. A parse failure reports
 * -1 and an API error reports its own code.
 */
package com.baidu.huipai.presenter;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.JsonRequestBuilder;
import com.baidu.commonlib.common.callback.DataCallback;
import com.baidu.commonlib.common.handler.ApiErrorHandler;
import com.baidu.commonlib.net.ApiClient;
import com.baidu.commonlib.util.ConfigUtil;
import com.baidu.commonlib.util.JsonMapper;
import com.baidu.commonlib.util.Logger;
import com.baidu.huipai.bean.GetSecurityCodeRequest;
import com.baidu.huipai.bean.GetSecurityCodeResponse;

// 修改密码之：获取安全码
public class GetSecurityCodePresenter extends ApiErrorHandler {
    private DataCallback<GetSecurityCodeResponse> callback;
    private String url;

    public GetSecurityCodePresenter(DataCallback<GetSecurityCodeResponse> callback) {
        this.callback = callback;
        // Fixed at construction from BASE_UPDATE_URL with the path appended directly, so the base
        // must end with '/'.
        url = ConfigUtil.getConfig(DataManager.getInstance().getContext(), "BASE_UPDATE_URL") + "eye-web/json/changePassword/getSecurityCode";
    }

    public void requestSecurityCode(String strUserName) {
        GetSecurityCodeRequest argRequest = new GetSecurityCodeRequest();
        argRequest.setUserName(strUserName);
        JsonRequestBuilder requestBuilder = new JsonRequestBuilder();
        // Only the user name is sent; tag 11 goes to ApiClient and is not read by this class's
        // callbacks.
        ApiClient.getInstance().request(argRequest, url, requestBuilder, this, false, 11);
    }

    @Override
    public void onSuccess(int cmd, String response) {
        Logger.log("GetSecurityCodePresenter", "onSuccess");
        try {
            // If parsing fails, the trace is printed and the callback gets onReceivedDataFailed.
            GetSecurityCodeResponse bean = JsonMapper.fromJson(response, GetSecurityCodeResponse.class);
            callback.onReceivedData(bean);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onReceivedDataFailed(-1);
        }
    }
    @Override
    public void onError(ApiException e) {
        Logger.log("GetSecurityCodePresenter", "onError:" + e.getMessage());
        // The ApiException's code reaches the callback unchanged, so callers can tell it from the
        // -1 of a parse failure.
        callback.onReceivedDataFailed(e.getCode());
    }
}
