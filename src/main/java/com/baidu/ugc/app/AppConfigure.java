package com.baidu.ugc.app;

/**
 * App-wide switches of the SDK's screens.
 */
public class AppConfigure {

    /**
     * Screens keep hardware acceleration unless one turns it off itself.
     */
    public static boolean isHardwareDisable() {
        return false;
    }
}
