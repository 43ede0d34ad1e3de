/*
 * Sends a login request and routes the outcome to a DataCallback. doLogin builds a pipe-separated
 * body and posts it asynchronously with this handler as the response callback under request code
 * 1. A string reply is parsed into DoLoginResponse and handed to onReceivedData; for header and
 * numeric failures the default toast handling runs first, then a failure code is reported.
 * saveLoginInfo is a separate static step that stores the credentials, ucid and session id.
 */
package com.baidu.commonlib.common.handler;

import android.app.Activity;
import android.content.Context;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.bean.DoLoginRequest;
import com.baidu.commonlib.common.bean.DoLoginResponse;
import com.baidu.commonlib.common.bean.ResHeader;
import com.baidu.commonlib.common.callback.DataCallback;
import com.baidu.commonlib.net.HttpConnection;
import com.baidu.commonlib.util.ConfigUtil;
import com.baidu.commonlib.util.JsonMapper;
import com.baidu.commonlib.util.OrderedMap;
import com.baidu.commonlib.util.PrefsStore;
import com.baidu.commonlib.util.ToastUtils;

public class LoginHandler extends DefaultErrorHandler {

    private DataCallback<DoLoginResponse> callback;
    private Activity activity;

    public LoginHandler(DataCallback<DoLoginResponse> callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * 登陆
     * @param account 用户名
     * @param password 密码
     */
    public void doLogin(String account, String password) {
        DoLoginRequest loginRequest = new DoLoginRequest();
        loginRequest.setPassword(password);
        loginRequest.setImageSsid("-1");
        OrderedMap params = new OrderedMap();
        // The body layout is account|token|doLogin|uuid|requestJson. If JSON conversion throws,
        // the body ends at the trailing pipe and is still sent.
        StringBuilder sb = new StringBuilder();
        sb.append(account);
        sb.append('|');
        sb.append(ConfigUtil.getConfigValue(activity, "token"));
        sb.append('|');
        sb.append("doLogin");
        sb.append('|');
        sb.append(DataManager.getInstance().getUUID());
        sb.append('|');
        try {
            sb.append(JsonMapper.toJson(loginRequest));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String baseUrl = ConfigUtil.getConfigValue(activity, "API_BASE_URL");
        // The path is appended as is, so the configured base URL must supply any separator.
        baseUrl += "sem/common/LoginService";
        params.put("body", sb);
        params.put("tracker", "0");
        // Request code 1 is passed, but none of this class's overrides read reqCode.
        HttpConnection.postAsync(activity, params, baseUrl, this, 1);
    }

    /**
     * 保存登陆信息
     * @param activity Activity
     * @param loginResponse 登陆结果
     * @param account 用户名
     * @param password 密码
     */
    public static void saveLoginInfo(Context activity,DoLoginResponse loginResponse, String account, String password) {
        // Requires a non-null loginResponse. Account and password go both to DataManager and to
        // preferences, the ucid goes to both as a string, and the session id goes only to
        // DataManager.
        DataManager.getInstance().setUserName(account);
        DataManager.getInstance().setPassword(password);
        DataManager.getInstance().setUCID(loginResponse.getUcid());
        PrefsStore.putValue(activity, "ucid_key", "" + DataManager.getInstance().getUCID());
        DataManager.getInstance().sessionID = loginResponse.getSt();
        PrefsStore.putValue(activity, "account_key", account);
        PrefsStore.putValue(activity, "password_key", password);
    }


    @Override
    public void onStringResult(int reqCode, String content) {

        try {
            if (callback != null) {
                callback.onReceivedData(JsonMapper.fromJson(content, DoLoginResponse.class));
            }
        } catch (Exception e) {
            // A parse failure shows a login-failed toast and reports -3, the code
            // DefaultErrorHandler shows as a system error. Without a callback, the failure is only
            // printed.
            if (callback != null) {
                ToastUtils.showToast(activity, "登录失败");
                callback.onReceivedDataFailed(-3);
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onHeaderResult(int reqCode, ResHeader resHeader) {
        // super shows the toast, and may open the login view, before the callback sees the code. A
        // null header is reported as -1.
        super.onHeaderResult(reqCode, resHeader);
        if (callback != null) {
            callback.onReceivedDataFailed(resHeader != null ? resHeader.getFailureCode(-1) : -1);
        }
    }

    @Override
    public void onLongResult(int reqCode, long result) {
        // The default handler toasts first, and then the raw code is forwarded unchanged,
        // including -6 and -3.
        super.onLongResult(reqCode, result);

        if (callback != null) {
            callback.onReceivedDataFailed(result);
        }
    }
}
