/*
 * React Native module registered as "UtilsBridge" that gives JavaScript toasts and access to the
 * login state kept by DataManager and preferences: the logged-out flag, logging out, and the
 * stored user details. The "islogout" preference read here is the one RequestBridgeModule sets to
 * "false" after a successful login. Each promise method resolves on success and rejects with
 * E_LAYOUT_ERROR only when an IllegalViewOperationException is thrown.
 */
package com.baidu.huipai.reactnative;

import android.app.Activity;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.util.PrefsStore;
import com.baidu.commonlib.util.ToastUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;

public class UtilsBridgeModule extends ReactContextBaseJavaModule {

    private static final String TAG = "UtilsBridgeModule";
    private static final String E_LAYOUT_ERROR = "E_LAYOUT_ERROR";
    private Activity currentActivity;

    public UtilsBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UtilsBridge";
    }

    @ReactMethod
    public void showToast(String message) {
        // Uses whichever activity is current at call time and keeps it in the field.
        currentActivity = getCurrentActivity();
        ToastUtils.showToast(currentActivity, message);
    }

    @ReactMethod
    public void isLogout(Promise promise) {
        try {
            String islogout = PrefsStore.getValue(DataManager.getInstance().getContext(), "islogout");
            // The stored text is inserted unquoted into hand-built JSON, so the value "false"
            // gives {"isLogout": false}.
            promise.resolve("{\"isLogout\": " + islogout + "}");
        } catch (IllegalViewOperationException e) {
            promise.reject(E_LAYOUT_ERROR, e);
        }
    }

    @ReactMethod
    public void logout(Promise promise) {
        try {
            DataManager.getInstance().logout();
            promise.resolve("success");
        } catch (IllegalViewOperationException e) {
            promise.reject(E_LAYOUT_ERROR, e);
        }
    }

    @ReactMethod
    public void getUserInfo(Promise promise) {
        try {
            WritableMap map = Arguments.createMap();
            map.putString("username", DataManager.getInstance().getUserName());
            map.putString("uuid", DataManager.getInstance().getUUID());
            map.putString("password", DataManager.getInstance().getPassword());
            // The session id is read straight from DataManager's field, unlike the other values,
            // which come through getters.
            map.putString("sessionid", DataManager.getInstance().sessionID);
            // The UC id is converted to a string so every value in the resolved map is a string.
            map.putString("ucid", String.valueOf(DataManager.getInstance().getUCID()));
            promise.resolve(map);
        } catch (IllegalViewOperationException e) {
            promise.reject(E_LAYOUT_ERROR, e);
        }
    }
}
