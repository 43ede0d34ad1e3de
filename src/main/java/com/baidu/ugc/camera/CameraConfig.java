package com.baidu.ugc.camera;

/**
 * Camera settings of the capture screen.
 */
public class CameraConfig {

    /**
     * Sets 50 Hz anti-banding for video recording (against flicker under mains lighting), when
     * the camera supports it.
     */
    public static boolean sIsFixAntibanding = true;
}
