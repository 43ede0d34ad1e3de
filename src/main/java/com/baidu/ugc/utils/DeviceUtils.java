package com.baidu.ugc.utils;

import android.content.Context;
import android.os.Build;

/**
 * Device models that need their own layout or camera handling.
 */
public class DeviceUtils {

    /**
     * Notch screens as the vendors announce them: OPPO through a system feature, Huawei and vivo
     * through their own system classes. Any failure counts as no notch.
     */
    public static boolean hasNotchInScreen(Context context) {
        if (context == null) {
            return false;
        }
        if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
            return true;
        }
        try {
            Class<?> huawei = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            return (Boolean) huawei.getMethod("hasNotchInScreen").invoke(huawei);
        } catch (Exception e) {
            // not a Huawei ROM
        }
        try {
            Class<?> vivo = context.getClassLoader().loadClass("android.util.FtFeature");
            // 0x20: the notch feature
            return (Boolean) vivo.getMethod("isFeatureSupport", int.class).invoke(vivo, 0x20);
        } catch (Exception e) {
            // not a vivo ROM
        }
        return false;
    }

    /**
     * Huawei Mate X (TAH-AN00, TAH-N29...).
     */
    public static boolean isHuaweiFold() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null
                && Build.MODEL.startsWith("TAH-");
    }

    public static boolean isOppON5207() {
        return "N5207".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isSamSungMobile() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
