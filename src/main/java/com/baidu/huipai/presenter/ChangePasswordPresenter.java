/*
 * Sends a change-password request as JSON to the update server and turns the reply into a
 * ForgetPasswordBaseResponse for the DataCallback given at construction. changePassword fills the
 * request bean and hands it to ApiClient with this presenter as handler. A parse failure reports
 * -1, and an API error reports the ApiException's code through onReceivedDataFailed.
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
import com.baidu.huipai.bean.ChangePasswordRequest;
import com.baidu.huipai.bean.ForgetPasswordBaseResponse;

public class ChangePasswordPresenter extends ApiErrorHandler {
    private DataCallback<ForgetPasswordBaseResponse> callback;
    private String url;

    public ChangePasswordPresenter(DataCallback<ForgetPasswordBaseResponse> callback){
        this.callback=callback;
        // Built once here from the BASE_UPDATE_URL config, so a config change does not reach an
        // existing presenter; the path is appended with no separator, so a base of "h/" gives
        // "h/eye-web/json/changePassword/change".
        url = ConfigUtil.getConfig(DataManager.getInstance().getContext(), "BASE_UPDATE_URL") + "eye-web/json/changePassword/change";
    }

    public void changePassword(String strUserName, String strPassword, String strToken, String sessionID){
        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
        changePasswordRequest.setUserName(strUserName);
        changePasswordRequest.setPassword(strPassword);
        changePasswordRequest.setToken(strToken);
        changePasswordRequest.setSessionId(sessionID);
        JsonRequestBuilder requestBuilder = new JsonRequestBuilder();
        // Sent with false and tag 66; neither callback in this class reads the tag.
        ApiClient.getInstance().request(changePasswordRequest, url, requestBuilder, this, false, 66);

    }

    @Override
    public void onSuccess(int cmd, String response) {
        // Lets ApiErrorHandler handle the reply before it is parsed here.
        super.onSuccess(cmd, response);
        Logger.log("ChangePasswordPresenter", "onSuccess");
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
        Logger.log("ChangePasswordPresenter", "onError:" + e.getMessage());
        // Passes the ApiException's code through unchanged, while parse failures use -1.
        callback.onReceivedDataFailed(e.getCode());
    }
}
