/*
 * Asks the update server to send an SMS code to a phone number for a user and session, as part of
 * the change-password flow. The request bean goes through ApiClient as JSON, and the reply is
 * parsed into a ForgetPasswordBaseResponse for the DataCallback. A parse failure reports -1 and an
 * API error reports the exception's code.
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
import com.baidu.huipai.bean.GetSMSCodeRequest;

public class GetSmsCodePresenter extends ApiErrorHandler {

    private DataCallback<ForgetPasswordBaseResponse> callback;
    private String url;

    public GetSmsCodePresenter(DataCallback<ForgetPasswordBaseResponse> callback) {
        this.callback = callback;
        // Fixed at construction as BASE_UPDATE_URL plus the getSMSCode path, with no separator
        // added.
        url = ConfigUtil.getConfig(DataManager.getInstance().getContext(), "BASE_UPDATE_URL") + "eye-web/json/changePassword/getSMSCode";
    }

    public void requestSmsCode(String strUserName, String strPhoneNum, String strSessionId) {

        GetSMSCodeRequest argRequest = new GetSMSCodeRequest();

        argRequest.setUserName(strUserName);
        argRequest.setPhone(strPhoneNum);
        argRequest.setSessionId(strSessionId);

        JsonRequestBuilder requestBuilder = new JsonRequestBuilder();
        // Tag 64 goes to ApiClient; the callbacks here do not read cmd.
        ApiClient.getInstance().request(argRequest, url, requestBuilder, this, false, 64);
    }

    @Override
    public void onSuccess(int cmd, String response) {
        Logger.log("GetSMSCodePresenter", "onSuccess");
        ForgetPasswordBaseResponse bean;
        try {
            // If parsing fails, the trace is printed and the callback is told of the failure.
            bean = JsonMapper.fromJson(response, ForgetPasswordBaseResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onReceivedDataFailed(-1);
            return;
        }
        // Called outside the try, so an exception thrown by the callback itself propagates instead
        // of being reported as a -1 failure.
        callback.onReceivedData(bean);
    }
    @Override
    public void onError(ApiException e) {
        Logger.log("GetSMSCodePresenter", "onError:" + e.getMessage());
        callback.onReceivedDataFailed(e.getCode());
    }
}
