// Stand-in for React Native's com.facebook.react.uimanager.IllegalViewOperationException (react-android is not available here).
package com.facebook.react.uimanager;

/** A view operation asked of the UI manager could not be done. */
public class IllegalViewOperationException extends RuntimeException {
    public IllegalViewOperationException(String msg) {
        super(msg);
    }
}
