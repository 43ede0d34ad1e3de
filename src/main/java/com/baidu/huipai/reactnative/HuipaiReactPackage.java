package com.baidu.huipai.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own native modules for JavaScript. MainApplication adds it to the React Native host's
 * packages and keeps it as reactModule, so native screens reach the RecordBridgeModule through
 * navigator once the host has built its packages.
 */
public class HuipaiReactPackage implements ReactPackage {
    public RecordBridgeModule navigator;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        navigator = new RecordBridgeModule(reactContext);
        modules.add(navigator);
        modules.add(new RequestBridgeModule(reactContext));
        modules.add(new UtilsBridgeModule(reactContext));
        modules.add(new VlogDataBridgeModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
