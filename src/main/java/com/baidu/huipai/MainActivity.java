/*
 * Hosts the React Native screen registered as "huipai" and passes the device API level to
 * JavaScript as a launch option. On creation it makes the status bar transparent and may log in
 * again in the background. Auto-login reads the "islogout" preference and the stored account and
 * password, and starts a LoginHandler with this activity as callback. The login reply then
 * rewrites "islogout": "false" after a zero retcode, when the login info is also saved, and "true"
 * after a non-zero retcode or a request failure, so one failed attempt turns auto-login off for
 * later launches.
 */
package com.baidu.huipai;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.bean.DoLoginResponse;
import com.baidu.commonlib.common.callback.DataCallback;
import com.baidu.commonlib.common.handler.LoginHandler;
import com.baidu.commonlib.util.PrefsStore;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class MainActivity extends ReactActivity implements DataCallback {
    /**
     * Filled by loadCredentials and read again in onLoginResponse to save the login info, so they
     * must keep the values used for the request until the reply arrives.
     */
    protected String account;
    protected String password;
    private String loginState;
    private LoginHandler loginPresenter;
    @Override
    public void onReceivedData(Object data) {
        // Treats every received object as a DoLoginResponse, the reply type of the LoginHandler
        // built in autoLogin.
        onLoginResponse((DoLoginResponse) data);
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "huipai";
    }

    /**
     * Returns the instance of the {@link ReactActivityDelegate}. Subclasses can override this to
     * customize properties of {@link ReactRootView}.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()){
            @Nullable
            @Override
            protected Bundle getLaunchOptions() {
                Bundle launchOptions = new Bundle();
                int sdkInt = android.os.Build.VERSION.SDK_INT;
                // React Native hands launch options to the JavaScript root component as initial
                // props, so JS sees e.g. 30 on an Android 11 device under this key.
                launchOptions.putInt("Android_SDK_INT", sdkInt);
                return  launchOptions;
            }
        };
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //修改状态栏颜色，5.0以下版本无效
        if (Build.VERSION.SDK_INT >= 21) {
            Window window  = getWindow();
            // Both translucent flags are cleared first because setStatusBarColor has no visible
            // effect while FLAG_TRANSLUCENT_STATUS is set.
            int  flags= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            window.clearFlags(flags);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        //自动登陆
        autoLogin();

    }
    protected void autoLogin() {
        loginState = PrefsStore.getValue(DataManager.getInstance().getContext(), "islogout");
        loadCredentials();
        // Auto-login runs only for the exact string "false"; a missing value, as on first launch,
        // or "true" after a failed login skips it.
        if (!TextUtils.isEmpty(loginState) && loginState.equals("false")) {
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                // The handler is kept in a field so it stays referenced while the asynchronous
                // login is in flight.
                loginPresenter = new LoginHandler(this, this);
                loginPresenter.doLogin(account, password);
            }
        }
    }
    public void onLoginResponse(DoLoginResponse data) {
        // Any non-zero retcode marks the user as logged out, which makes the next autoLogin skip
        // the request.
        if (data.getRetcode() != 0) {
            PrefsStore.putValue(DataManager.getInstance().getContext(), "islogout", "true");
        } else {
            // Saves the account and password that loadCredentials read before the request,
            // together with the server reply.
            LoginHandler.saveLoginInfo(this, data, account, password);
            PrefsStore.putValue(DataManager.getInstance().getContext(), "islogout", "false");
        }
    }

    @Override
    public void onReceivedDataFailed(long code) {
        // A failed request also sets "islogout" to "true", so auto-login is not retried on the
        // next launch.
        PrefsStore.putValue(DataManager.getInstance().getContext(), "islogout", "true");
    }

    protected void loadCredentials() {
        // Credentials are read with the activity as context, while "islogout" goes through
        // DataManager's context.
        account = PrefsStore.getValue(this, "account_key");
        password = PrefsStore.getValue(this, "password_key");
    }
}
