/*
 * Sends a login request through FcHttpConnection and reports the outcome to a NetCallBack. doLogin
 * builds a pipe-separated body from the username, the manifest token, the function name, the
 * device UUID and the request JSON, then posts it with this presenter as listener. Success parses
 * the reply into a DoLoginResponse; errors first run the parent's toasts and then pass a code to
 * the callback. saveMessage is static and separate from the request flow; it stores a response's
 * user data.
 */
package com.baidu.commonlib.common.presenter;

import android.app.Activity;
import android.content.Context;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.bean.DoLoginRequest;
import com.baidu.commonlib.common.bean.DoLoginResponse;
import com.baidu.commonlib.common.bean.ResHeader;
import com.baidu.commonlib.common.iview.NetCallBack;
import com.baidu.commonlib.net.FcHttpConnection;
import com.baidu.commonlib.util.ConfigEnvironAttributes;
import com.baidu.commonlib.util.FengchaoParameters;
import com.baidu.commonlib.util.JacksonUtil;
import com.baidu.commonlib.util.SharedPreferenceUtils;
import com.baidu.commonlib.util.ToastUtil;

public class LoginPresenter extends BaseBatchPresenter {
    /**
     * May be null; each use below is guarded by a null check.
     */
    private NetCallBack<DoLoginResponse> callback;
    private static final String TAG = "LoginPresenter";
    private Activity context;
    private static final String url = "sem/common/LoginService";
    private static final String FUNCTION_NAME = "doLogin";

    public LoginPresenter(NetCallBack<DoLoginResponse> callback, Activity context) {
        this.callback = callback;
        this.context = context;
    }

    public void doLogin(String username, String password) {
        DoLoginRequest request = new DoLoginRequest();
        request.setPassword(password);
        request.setImageSsid("-1");
        FengchaoParameters params = new FengchaoParameters();
        StringBuilder bodyValue = new StringBuilder();
        // Body order is fixed by these appends: username, token, function name, UUID, then request
        // JSON, each but the last followed by '|'.
        bodyValue.append(username).append('|');
        bodyValue.append(ConfigEnvironAttributes.getMetaValueByKey(context, "token")).append('|');
        //函数名称
        bodyValue.append(FUNCTION_NAME).append('|');
        //UUID
        String uuid = DataManager.getInstance().getUUID();
        bodyValue.append(uuid).append('|');
        //请求的内容
        try {
            // If serialisation throws, the trace is printed and the body is sent ending with the
            // UUID and its trailing '|'.
            bodyValue.append(JacksonUtil.obj2Str(request));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The base URL comes from manifest metadata; the relative service path is appended to it.
        String finalUrl = ConfigEnvironAttributes.getMetaValueByKey(context, "API_BASE_URL") + url;

        params.add("body", bodyValue);
        params.add("tracker", "0");

        // Results come back through the onSuccess, onError and onIOException overrides below.
        FcHttpConnection.getDataFromUCNet(context, params, finalUrl, this, 1);

    }

    @Override
    public void onSuccess(int i, String s) {
        try {
            if (callback != null) {
                callback.onReceivedData(JacksonUtil.str2Obj(s, DoLoginResponse.class));
            }
        } catch (Exception e) {
            // A reply that fails to parse is reported as -3, the code the parent's onIOException
            // maps to its system-error message.
            if (callback != null) {
                ToastUtil.showToast(context, "登录失败");
                callback.onReceivedDataFailed(-3L);
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int requestType, ResHeader header) {
        super.onError(requestType, header);

        if (callback != null) {
            // A null header is reported as -1, the same value passed when reading the failure
            // code.
            callback.onReceivedDataFailed(header == null ? -1 : header.getFailureCode(-1));
        }

    }

    @Override
    public void onIOException(int requestType, long errorCode) {
        super.onIOException(requestType, errorCode);

        if (callback != null) {
            callback.onReceivedDataFailed(errorCode);
        }

    }


    /**
     * Copies the credentials, UCID and session value into DataManager, then writes UCID, username
     * and password to shared preferences. The UCID is stored as a string built from the
     * DataManager value.
     */
    public static void saveMessage(Context context, DoLoginResponse response, String username, String password) {
        DataManager.getInstance().setUserName(username);
        DataManager.getInstance().setPassword(password);
        //设置UCid
        DataManager.getInstance().setUCID(response.getUcid());
        // 保存UCID
        SharedPreferenceUtils.saveSharedPreferencesValue(context,
                "ucid_key", "" + DataManager.getInstance().getUCID()
        );
        // 保存sessionID
        DataManager.getInstance().sessionID = response.getSt();
        SharedPreferenceUtils.saveSharedPreferencesValue(context,
                "account_key", username);
        SharedPreferenceUtils.saveSharedPreferencesValue(context,
                "password_key", password);
    }

}
