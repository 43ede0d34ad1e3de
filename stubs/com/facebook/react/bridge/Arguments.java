// Stand-in for React Native's com.facebook.react.bridge.Arguments (react-android is not available here).
package com.facebook.react.bridge;

/** Creates the maps native code sends to JavaScript. */
public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
