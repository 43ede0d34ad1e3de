// Stand-in for React Native's com.facebook.react.ReactActivityDelegate (react-android is not available here).
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.bridge.NativeModule;

/**
 * Starts the app's React instance for a ReactActivity. In place of the JS root view it shows a plain
 * view naming the main component, its launch options and the registered native modules.
 */
public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (mainComponentName != null) {
            loadApp(mainComponentName);
        }
    }

    protected void loadApp(String appKey) {
        ReactInstanceManager instanceManager = getReactInstanceManager();
        // This stub resumes the host at load time; React Native's loadApp only creates a
        // ReactRootView, starts the application on it and sets it as content, leaving onHostResume
        // to onResume.
        instanceManager.onHostResume(activity);
        StringBuilder text = new StringBuilder(appKey);
        Bundle launchOptions = getLaunchOptions();
        if (launchOptions != null) {
            for (String key : launchOptions.keySet()) {
                text.append('\n').append(key).append(": ").append(launchOptions.get(key));
            }
        }
        text.append("\nNative modules:");
        // Here the current context is never null, since it is built with the instance manager; in
        // React Native it stays null until the JS context has loaded.
        for (NativeModule module : instanceManager.getCurrentReactContext().getNativeModules()) {
            text.append("\n  ").append(module.getName());
        }
        TextView textView = new TextView(activity);
        textView.setText(text);
        FrameLayout rootView = new FrameLayout(activity);
        rootView.addView(textView);
        activity.setContentView(rootView);
    }

    protected void onResume() {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onHostResume(activity);
        }
    }

    protected void onDestroy() {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onHostDestroy(activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onNewIntent(intent);
        }
    }
}
