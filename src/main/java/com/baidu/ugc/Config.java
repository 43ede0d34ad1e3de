package com.baidu.ugc;

/**
 * Build switches of the SDK.
 */
public class Config {
    public static final boolean DEBUG = false;

    /** The preview sizes the open camera supports, kept for the camera reports. */
    private static java.util.List<android.hardware.Camera.Size> sCameraSizes;

    public static void setCamerSize(java.util.List<android.hardware.Camera.Size> sizes) {
        sCameraSizes = sizes;
    }
}
