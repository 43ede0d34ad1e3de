// Stand-in for React Native's com.facebook.react.bridge.Promise (react-android is not available here).
package com.facebook.react.bridge;

/** A JavaScript promise handed to a native method. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);
}
