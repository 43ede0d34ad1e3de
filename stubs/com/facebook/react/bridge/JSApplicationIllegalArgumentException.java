// Stand-in for React Native's com.facebook.react.bridge.JSApplicationIllegalArgumentException (react-android is not available here).
package com.facebook.react.bridge;

/** A native method was called from JavaScript with an argument it cannot use. */
public class JSApplicationIllegalArgumentException extends RuntimeException {
    public JSApplicationIllegalArgumentException(String detailMessage) {
        super(detailMessage);
    }
}
