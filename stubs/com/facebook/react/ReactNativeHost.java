// Stand-in for React Native's com.facebook.react.ReactNativeHost (react-android is not available here).
package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Holds the app's React Native configuration. The ReactInstanceManager, and with it the packages and
 * their native modules, is built once per host, on first use.
 */
public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(application, getJSMainModuleName(), getPackages());
        }
        return reactInstanceManager;
    }

    public synchronized boolean hasInstance() {
        return reactInstanceManager != null;
    }

    protected final Application getApplication() {
        return application;
    }

    protected abstract String getJSMainModuleName();

    protected abstract List<ReactPackage> getPackages();

    public abstract boolean getUseDeveloperSupport();
}
