// Stand-in for React Native's com.facebook.react.bridge.Callback (react-android is not available here).
package com.facebook.react.bridge;

/** A JavaScript function handed to a native method. */
public interface Callback {
    void invoke(Object... args);
}
