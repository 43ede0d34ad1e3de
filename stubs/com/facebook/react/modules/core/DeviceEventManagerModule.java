// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule (react-android is not available here).
package com.facebook.react.modules.core;

/** Holds the JS module interface through which native code emits device events. */
public class DeviceEventManagerModule {
    /** Sends an event to JavaScript listeners; the stand-in context records it. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
