package com.baidu.commonlib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's settings: the application's {@code <meta-data>} entries in the manifest
 * (API_BASE_URL, BASE_UPDATE_URL, token, ...). Base URLs must end in "/", because paths are
 * appended to them and API_BASE_URL is also Retrofit's base url.
 */
public class ConfigUtil {
    private static final String TAG = "ConfigUtil";

    /**
     * Returns the meta-data value as text, or null when the key is missing or cannot be read.
     * Numeric values, which the manifest stores as numbers, come back in their text form.
     */
    public static String getConfig(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "meta-data " + key + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Like {@link #getConfig(Context, String)}, with the value used when the key is missing.
     */
    public static String getConfig(Context context, String key, String defaultValue) {
        String value = getConfig(context, key);
        return value == null ? defaultValue : value;
    }

    public static String getString(Context context, String key) {
        return getConfig(context, key);
    }

    public static String getValue(Context context, String key) {
        return getConfig(context, key);
    }

    public static String getConfigValue(Context context, String key) {
        return getConfig(context, key);
    }

    /**
     * The app's versionName, or null when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "versionName: " + e.getMessage());
            return null;
        }
    }

    /**
     * The client part of a request's tracker header ("tracker|client|uuid"): the app's
     * versionName, as the older connection class sent it.
     */
    public static String getDeviceInfo(Context context) {
        return getVersionName(context);
    }
}
