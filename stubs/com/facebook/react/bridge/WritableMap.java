// Stand-in for React Native's com.facebook.react.bridge.WritableMap (react-android is not available here).
package com.facebook.react.bridge;

/** A map native code fills to send to JavaScript. */
public interface WritableMap extends ReadableMap {
    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putString(String key, String value);

    void putMap(String key, ReadableMap value);
}
