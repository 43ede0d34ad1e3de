// Stand-in for React Native's com.facebook.react.bridge.NativeModule (react-android is not available here).
package com.facebook.react.bridge;

/** A Java module that JavaScript reaches under getName(). */
public interface NativeModule {
    String getName();
}
