// Stand-in for React Native's com.facebook.react.uimanager.ViewManager (react-android is not available here).
package com.facebook.react.uimanager;

/** A native view type made available to JavaScript. The stand-in host renders no JS views. */
public abstract class ViewManager {
    public abstract String getName();
}
