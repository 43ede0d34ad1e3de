/*
 * React Native module registered as "RequestBridge" with two entry points. post sends a JSON body
 * to the configured API base URL plus a path through ApiClient. doLoginAction runs a login through
 * LoginHandler, which answers through this class's DataCallback methods. The promise, username,
 * password and activity of a login are kept in fields so those callbacks can settle the promise,
 * and a second login before the first answers overwrites them. parseDoLoginResponse resolves only
 * for return codes 0 and 191, and for any other code it shows a toast or opens a screen and then
 * rejects with a JSON string carrying the code.
 */
package com.baidu.huipai.reactnative;

import android.app.Activity;
import android.content.Intent;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.JsonRequestBuilder;
import com.baidu.commonlib.common.bean.DoLoginResponse;
import com.baidu.commonlib.common.callback.ApiCallback;
import com.baidu.commonlib.common.callback.DataCallback;
import com.baidu.commonlib.common.handler.LoginHandler;
import com.baidu.commonlib.net.ApiClient;
import com.baidu.commonlib.util.ConfigUtil;
import com.baidu.commonlib.util.Logger;
import com.baidu.commonlib.util.PrefsStore;
import com.baidu.commonlib.util.ToastUtils;
import com.baidu.huipai.MainApplication;
import com.baidu.huipai.forgetpassword.ForgetPassFirstView;
import com.baidu.huipai.verification.VerificationFirstView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.google.gson.Gson;

import java.util.Map;

public class RequestBridgeModule extends ReactContextBaseJavaModule implements DataCallback<DoLoginResponse> {
    private static final String TAG = "RequestBridgeModule";
    private static final String E_LAYOUT_ERROR = "E_LAYOUT_ERROR";
    private static final String E_API_ERROR = "E_API_ERROR";
    /**
     * Set to true at the start of every parse and cleared only by the success codes, so it decides
     * whether the promise is rejected.
     */
    private boolean isUserLoginFailed = false;
    private Activity currentActivity;
    private String mPassword;
    private String mUsername;
    private Gson gson = new Gson();
    private LoginHandler loginPresenter;
    private Promise mPromise;
    /**
     * Read once per module instance, when the fields are initialized, from the "API_BASE_URL"
     * config value.
     */
    String baseUrl = ConfigUtil.getValue(MainApplication.getInstance(),"API_BASE_URL");

    public RequestBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void post(ReadableMap readableMap, final Promise promise) {
        try {

            String path = readableMap.getString("path");
            String url = baseUrl + path;
            // The JavaScript body map is serialized with Gson and sent as the request content.
            Map<String, Object> map = readableMap.getMap("body").toHashMap();
            String content = gson.toJson(map);
            final int methodTag = readableMap.getInt("methodTag");
            ApiClient.getInstance().request(content, url, new JsonRequestBuilder(), new ApiCallback() {
                @Override
                public void onError(int resCode, String message) {
                    // Only these two overrides can reach the promise. An error's message resolves
                    // as an ordinary value, while an ApiException rejects with E_API_ERROR.
                    promise.resolve(message);
                }

                @Override
                public void onApiError(ApiException apiException) {
                    promise.reject(E_API_ERROR, apiException);
                }
            }, true, methodTag);

        } catch (IllegalViewOperationException e) {
            promise.reject(E_LAYOUT_ERROR, e);
        }
    }

    @ReactMethod
    public void doLoginAction(String username, String password, Promise promise) {
        try {
            this.mUsername = username;
            this.mPassword = password;
            this.mPromise = promise;
            currentActivity = getCurrentActivity();
            // This module is passed as the DataCallback, so the login outcome arrives in
            // onReceivedData or onReceivedDataFailed below.
            loginPresenter = new LoginHandler(this, currentActivity);
            if (loginPresenter != null) {
                loginPresenter.doLogin(username, password);
            }
        } catch (IllegalViewOperationException e) {
            mPromise.reject(E_LAYOUT_ERROR, e);
        }
    }

    /**
     * 解析登录接口返回
     */
    public void parseDoLoginResponse(DoLoginResponse response) {
        Logger.debug(TAG, "mDoLoginResponse====" + response.getRetcode());
        int retCode = response.getRetcode();
        isUserLoginFailed = true;
        WritableMap map = Arguments.createMap();
        map.putInt("retCode", retCode);
        switch (retCode) {
            case 0:
            // Codes 0 and 191 both count as a successful login. The login info is saved,
            // "islogout" is stored as "false", and the promise resolves with the session id, ucId
            // and msg.
            case 191:
                isUserLoginFailed = false;
                LoginHandler.saveLoginInfo(currentActivity, response, mUsername, mPassword);
                PrefsStore.putValue(DataManager.getInstance().getContext(), "islogout", "false");
                map.putString("sessionId", response.getSt());
                map.putDouble("ucId", response.getUcid());
                map.putBoolean("isUserLoginFailed", isUserLoginFailed);
                map.putString("msg", "success");
                mPromise.resolve(map);
                break;
            case 3:
            case 132:
            case 133:
                ToastUtils.showToast(currentActivity, "用户名或密码错误");
                break;
            case 131:
                ToastUtils.showToast(currentActivity, "验证码错误");
                break;
            case 195:
                // Code 195 saves the login info and opens the verification screen, yet the promise
                // is still rejected below, because isUserLoginFailed stays true.
                LoginHandler.saveLoginInfo(currentActivity, response, mUsername, mPassword);
                doVerification();
                break;
            case 20214:
                ToastUtils.showToast(currentActivity, response.getRetmsg());
                break;
            case 20215:
                ToastUtils.showToast(currentActivity, "账号锁定，请稍后再试");
                break;
            case 20216:
                ToastUtils.showToast(currentActivity, "此设备登录频繁，请稍后再试");
                break;
            case 502:
                ToastUtils.showToast(currentActivity, "系统错误");
                break;
            case 135:
            case 600:
                ToastUtils.showToast(currentActivity, "登录出错，请联系客服");
                break;
            case 601:
                ToastUtils.showToast(currentActivity, "登录失败，您的账号存在安全隐患，请登录Web后台绑定密保手机后重试");
                break;
            case 134:
                ToastUtils.showToast(currentActivity, "为了您的账户安全，请修改密码后登录");
                // Code 134 opens the password reset screen and then also rejects.
                Intent intent = new Intent(currentActivity, ForgetPassFirstView.class);
                currentActivity.startActivity(intent);
                break;
            default:
                ToastUtils.showToast(currentActivity, "系统错误");
                break;
        }
        // Every code except 0 and 191 reaches this point with the flag still true. The rejection
        // message is the map as JSON, holding retCode and isUserLoginFailed.
        if (isUserLoginFailed) {
            map.putBoolean("isUserLoginFailed", isUserLoginFailed);
            mPromise.reject("failed", gson.toJson(map.toHashMap()));
        }
    }

    public void doVerification() {
        Intent intent = new Intent(currentActivity, VerificationFirstView.class);
        // Starts the verification screen with "isLogout" set to false, using the activity captured
        // by doLoginAction.
        intent.putExtra("isLogout", false);
        currentActivity.startActivity(intent);
    }

    /**
     * 登录接口返回值
     */
    @Override
    public void onReceivedData(DoLoginResponse response) {
        parseDoLoginResponse(response);
    }

    /**
     * 登录失败返回值
     */
    @Override
    public void onReceivedDataFailed(long statusCode) {
        WritableMap map = Arguments.createMap();
        // The status code is stored as a double, and the rejection uses the same "failed" code as
        // a refused login.
        map.putDouble("statusCode", statusCode);
        mPromise.reject("failed", gson.toJson(map.toHashMap()));
    }

    @Override
    public String getName() {
        return "RequestBridge";
    }


}
