// Stand-in for React Native's com.facebook.react.ReactApplication (react-android is not available here).
package com.facebook.react;

/** The Application of a React Native app: it hands its ReactNativeHost to the ReactActivity. */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
