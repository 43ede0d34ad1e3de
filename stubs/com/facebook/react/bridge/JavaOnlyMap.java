// Stand-in for React Native's com.facebook.react.bridge.JavaOnlyMap (react-android is not available here).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

/** A HashMap-backed ReadableMap/WritableMap. Numbers are kept as given and read back as JS would. */
public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> backingMap = new HashMap<>();

    /** Builds a map from alternating keys and values, e.g. {@code of("path", "x", "methodTag", 1)}. */
    public static JavaOnlyMap of(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.backingMap.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public boolean hasKey(String name) {
        return backingMap.containsKey(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) backingMap.get(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) backingMap.get(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) backingMap.get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) backingMap.get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) backingMap.get(name);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : backingMap.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : value);
        }
        return map;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        backingMap.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        backingMap.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        // An int is kept as an Integer in this stub, so toHashMap and toString show it as one;
        // React Native's JavaOnlyMap stores it as a Double, like any JavaScript number.
        backingMap.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        backingMap.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        backingMap.put(key, value);
    }

    @Override
    public String toString() {
        return backingMap.toString();
    }
}
