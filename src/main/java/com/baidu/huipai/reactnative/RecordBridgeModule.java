/*
 * React Native module registered as "RecordBridge" that lets JavaScript show toasts, start
 * activities by fully qualified class name, emit device events back to JavaScript, and finish an
 * activity with a result. startActivityForResult stores the JavaScript callback and launches with
 * request code 3223. The listener registered in the constructor then passes that activity's
 * "result" extra, or null when the result is not RESULT_OK, to the callback and clears it.
 * setResultAndFinish writes a string under that same "result" key with RESULT_OK and finishes the
 * current activity.
 */
package com.baidu.huipai.reactnative;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;

import gartelin.RedirectActivity;

public class RecordBridgeModule extends ReactContextBaseJavaModule {

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";
    private Gson gson = new Gson();
    /**
     * Only one pending result callback is held, so a second startActivityForResult before the
     * first answers replaces it.
     */
    private Callback resultCallback;

    /**
     * Lets onActivityResult pick out the results of launches made by this module from those of
     * other requests.
     */
    private static final int REQUSET_CODE = 3223;
    private boolean mPermissionOK;
    private ReactApplicationContext mReactContext;

    public RecordBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // Field initializers run after super() and before the rest of the constructor, so
        // activityEventListener is already set here.
        mReactContext.addActivityEventListener(activityEventListener);
    }

    private ActivityEventListener activityEventListener = new ActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
            if (requestCode == REQUSET_CODE) {
                if (resultCallback != null) {
                    String result = resultCode == Activity.RESULT_OK ? intent.getExtras().getString("result") : null;
                    if (resultCallback != null) {
                        resultCallback.invoke(result);
                        // Cleared after use so a later result with the same request code does not
                        // invoke the callback again.
                        resultCallback = null;
                    }
                }
            }
        }

        @Override
        public void onNewIntent(Intent intent) {
        }
    };

    @Override
    public String getName() {
        return "RecordBridge";
    }

    @ReactMethod
    public void show(String message, int duration) {
        // duration is handed straight to Toast, so JavaScript must pass Toast's own length values.
        Toast.makeText(getReactApplicationContext(), message, duration).show();
    }


    @ReactMethod
    public void startActivityFromJS(String pkg, String params) {
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                Class cls = Class.forName(pkg);
                Intent intent = new Intent(currentActivity, cls);
                intent.putExtra("params", params);
                currentActivity.startActivity(intent);
            }
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : "
                    + e.getMessage());
        }

    }

    @ReactMethod
    public void dataToJS(Callback successCallback, Callback errorCallback) {
        try {
            // 获取数据
            Activity activity = getCurrentActivity();
            String data = activity.getIntent().getStringExtra("data");
            data = (TextUtils.isEmpty(data) ? "没有数据" : data);
            successCallback.invoke(data);
        } catch (Exception e) {
            errorCallback.invoke(e.getMessage());
        }
    }


    /**
     * Sends through the device event emitter, so JavaScript listeners subscribed to eventName
     * receive params as a string.
     */
    private void emitEvent(String eventName, String params) {
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @ReactMethod
    public void freshRn() {
        // Sends "freshPage" with an empty JSON object as its payload.
        emitEvent("freshPage", "{}");
    }

    @ReactMethod
    public void startPage(String nextPage) {
        emitEvent("startPage", nextPage);
    }

    @ReactMethod
    public void startActivity(String pkg, ReadableMap params) {
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                Log.e("TAG", "Activity doesn't exist");
                return;
            }
            Intent intent = new Intent(getCurrentActivity(), Class.forName(pkg));
            intent.putExtra("params", params.toHashMap());
            currentActivity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void startActivityForResult(String pkg, ReadableMap params, Callback callback) {
        try {
            Toast.makeText(getReactApplicationContext(), pkg, Toast.LENGTH_SHORT).show();
            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                Log.e("TAG", "Activity doesn't exist");
                return;
            }
            // The callback is stored before the class lookup, so the failure path below must clear
            // it again.
            this.resultCallback = callback;
            Intent intent = new Intent(getCurrentActivity(), Class.forName(pkg));
            intent.putExtra("params", params.toHashMap());
            currentActivity.startActivityForResult(intent, REQUSET_CODE);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            this.resultCallback = null;
            // Answers JavaScript with null so it is not left waiting when the class cannot be
            // found.
            callback.invoke((Object) null);
        }

    }

    @ReactMethod
    public void setResultAndFinish(String result) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        Activity currentActivity = getCurrentActivity();
        Toast.makeText(getReactApplicationContext(), result, Toast.LENGTH_SHORT).show();
        if (currentActivity != null) {
            // This RESULT_OK and "result" extra are what onActivityResult above hands to the
            // stored callback.
            currentActivity.setResult(Activity.RESULT_OK, intent);
            currentActivity.finish();
        }
    }

    @ReactMethod
    public void jumpToShootActivity(String openPanel) {
        Activity currentActivity = getCurrentActivity();
        // The intent is built even without a current activity, but it is started only when one
        // exists.
        Intent intent = new Intent(currentActivity, RedirectActivity.class);
        intent.putExtra("openPanel", openPanel);
        if (currentActivity != null) {
            currentActivity.startActivity(intent);
        }
    }


}
