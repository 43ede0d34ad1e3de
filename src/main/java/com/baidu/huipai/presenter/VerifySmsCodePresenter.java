/*
 * Checks the SMS code a user entered, together with the user name and session, as a step of the
 * change-password flow. The request bean goes through ApiClient as JSON to the verifySMSCode path
 * on the update server. The reply is parsed into a VerifySMSCodeResponse for the DataCallback, and
 * a parse failure reports -1 while an API error reports its own code.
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
import com.baidu.huipai.bean.VerifySMSCodeRequest;
import com.baidu.huipai.bean.VerifySMSCodeResponse;

public class VerifySmsCodePresenter extends ApiErrorHandler {

    private DataCallback<VerifySMSCodeResponse> callback;
    private String url;

    public VerifySmsCodePresenter(DataCallback<VerifySMSCodeResponse> callback) {
        this.callback = callback;
        // Fixed at construction from BASE_UPDATE_URL with the path appended directly.
        url = ConfigUtil.getConfig(DataManager.getInstance().getContext(), "BASE_UPDATE_URL") + "eye-web/json/changePassword/verifySMSCode";
    }

    public void verifySmsCode(String strUserName, String strSMSCode, String strSessionId) {

        VerifySMSCodeRequest argRequest = new VerifySMSCodeRequest();
        argRequest.setUserName(strUserName);
        argRequest.setSmsCode(strSMSCode);
        argRequest.setSessionId(strSessionId);
        JsonRequestBuilder requestBuilder = new JsonRequestBuilder();
        // Sent with false and tag 65; neither callback here reads cmd.
        ApiClient.getInstance().request(argRequest, url, requestBuilder, this, false, 65);
    }


    @Override
    public void onSuccess(int cmd, String response) {
        // ApiErrorHandler handles the reply first, before the parse below.
        super.onSuccess(cmd, response);
        Logger.log("VerifySMSCodePresenter", "onSuccess");
        try {
            // If parsing fails, the trace is printed and the callback gets onReceivedDataFailed.
            VerifySMSCodeResponse bean = JsonMapper.fromJson(response, VerifySMSCodeResponse.class);
            callback.onReceivedData(bean);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onReceivedDataFailed(-1);
        }
    }

    @Override
    public void onError(ApiException e) {
        Logger.log("VerifySMSCodePresenter", "onError:" + e.getMessage());
        // Passes the ApiException's code through unchanged to onReceivedDataFailed.
        callback.onReceivedDataFailed(e.getCode());
    }
}
