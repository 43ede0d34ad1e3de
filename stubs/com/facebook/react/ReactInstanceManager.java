// Stand-in for React Native's com.facebook.react.ReactInstanceManager (react-android is not available here).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no JS engine here: the instance is the ReactApplicationContext with the native modules of
 * all packages, created at once. Host events of the activity are passed on to the context.
 */
public class ReactInstanceManager {
    private final String jsMainModuleName;
    private final List<ReactPackage> packages;
    private final ReactApplicationContext reactContext;

    ReactInstanceManager(Application application, String jsMainModuleName, List<ReactPackage> packages) {
        this.jsMainModuleName = jsMainModuleName;
        this.packages = packages;
        reactContext = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
        reactContext.initializeWithModules(modules);
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }

    public String getJSMainModuleName() {
        return jsMainModuleName;
    }

    public void onHostResume(Activity activity) {
        reactContext.onHostResume(activity);
    }

    public void onHostDestroy(Activity activity) {
        reactContext.onHostDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        reactContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        reactContext.onNewIntent(intent);
    }
}
