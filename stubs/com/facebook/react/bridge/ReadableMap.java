// Stand-in for React Native's com.facebook.react.bridge.ReadableMap (react-android is not available here).
package com.facebook.react.bridge;

import java.util.HashMap;

/** A JavaScript object passed to native code. */
public interface ReadableMap {
    boolean hasKey(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    HashMap<String, Object> toHashMap();
}
