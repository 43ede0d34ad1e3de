/*
 * Each getter fetches Resources again from the UgcSdk singleton's context on every call, so UgcSdk
 * must hold its context before any of them is used.
 */
package com.baidu.ugc.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.baidu.ugc.UgcSdk;

/**
 * The SDK's resources, read through the SDK's context.
 */
public class ResourceReader {

    private static Resources getResources() {
        return UgcSdk.getInstance().getContext().getResources();
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static Drawable getDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    public static float getDimension(int resId) {
        return getResources().getDimension(resId);
    }

    /**
     * Truncates the dimension to whole pixels, for example 10.7 to 10.
     */
    public static int getDimensionPixelOffset(int resId) {
        return getResources().getDimensionPixelOffset(resId);
    }

    /**
     * Rounds instead, for example 10.7 to 11, and gives at least 1 for a non-zero size.
     */
    public static int getDimensionPixelSize(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }
}
