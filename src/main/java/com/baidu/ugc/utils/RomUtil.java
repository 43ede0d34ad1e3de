package com.baidu.ugc.utils;

import android.os.Build;

/**
 * Which vendor ROM the device runs.
 */
public class RomUtil {

    /**
     * Meizu's Flyme names itself in the build display id.
     */
    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
