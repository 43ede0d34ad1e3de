/*
 * Checks a security code the user entered for a user name and session, as part of the
 * change-password flow. The request bean is posted as JSON through ApiClient to the
 * verifySecurityCode path on the update server. The reply is parsed into a
 * ForgetPasswordBaseResponse for the DataCallback, and a parse failure reports -1 while an API
 * error reports the exception's code.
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
import com.baidu.huipai.bean.ForgetPasswordBaseResponse;
import com.baidu.huipai.bean.VerifySecurityCodeRequest;

public class VerifySecurityCodePresenter extends ApiErrorHandler{

    private DataCallback<ForgetPasswordBaseResponse> callback;
    private String url;

    public VerifySecurityCodePresenter(DataCallback<ForgetPasswordBaseResponse> callback){
        this.callback=callback;
        // Fixed at construction as BASE_UPDATE_URL plus the verifySecurityCode path, so the base
        // must end with '/'.
        url = ConfigUtil.getConfig(DataManager.getInstance().getContext(), "BASE_UPDATE_URL") + "eye-web/json/changePassword/verifySecurityCode";
    }

    public void verifySecurityCode(String strUserName, String strSecurityCode, String strSessionId){
        VerifySecurityCodeRequest verify = new VerifySecurityCodeRequest();
        verify.setUserName(strUserName);
        verify.setSecurityCode(strSecurityCode);
        verify.setSessionId(strSessionId);
        JsonRequestBuilder requestBuilder = new JsonRequestBuilder();
        // Tag 63 goes to ApiClient; the callbacks below do not read cmd.
        ApiClient.getInstance().request(verify, url, requestBuilder, this, false, 63);
    }

    @Override
    public void onSuccess(int cmd, String response) {
        // ApiErrorHandler sees the reply before it is parsed here.
        super.onSuccess(cmd, response);
        Logger.log("GetSecurityCodePresenter", "onSuccess");
        try {
            // If parsing fails, the trace is printed and the callback gets onReceivedDataFailed.
            ForgetPasswordBaseResponse bean = JsonMapper.fromJson(response, ForgetPasswordBaseResponse.class);
            callback.onReceivedData(bean);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onReceivedDataFailed(-1);
        }
    }

    @Override
    public void onError(ApiException e) {
        Logger.log("GetSecurityCodePresenter", "onError:" + e.getMessage());
        // The exception's code is passed through unchanged, so callers can tell it from a parse
        // failure's -1.
        callback.onReceivedDataFailed(e.getCode());
    }
}
