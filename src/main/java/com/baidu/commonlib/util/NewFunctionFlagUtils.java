/*
 * Decides whether a new-feature hint should appear. setClicked writes a per-key "true" marker into
 * the "newFunctionFlag" preference store through SharedPreferenceUtils, and both shouldShow
 * variants read that marker back.
 */
package com.baidu.commonlib.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.commonlib.DataManager;

/**
 * 新功能提示工具类
 */

public class NewFunctionFlagUtils {

    public static boolean shouldShow(int key, String apkVersion) {
        Context context = DataManager.getInstance().getContext();
        String currentAppVersion = ConfigUtil.getVersionName(context);
        boolean result = false;
        // Shows only when the installed version name starts with apkVersion (e.g. "5.2.1" matches
        // "5.2") and the key has not been marked clicked.
        if (!TextUtils.isEmpty(currentAppVersion) && currentAppVersion.startsWith(apkVersion)) {
            String sharedValue = SharedPreferenceUtils.getSharedPreferencesValue(context,
                    "newFunctionFlag", String.valueOf(key));
            result = true;
            if (!TextUtils.isEmpty(sharedValue) && "true".equalsIgnoreCase(sharedValue)) {
                result = false;
            }
        }
        return result;
    }

    public static boolean shouldShow(int key) {
        Context context = DataManager.getInstance().getContext();
        String sharedValue = SharedPreferenceUtils.getSharedPreferencesValue(context,
                "newFunctionFlag", String.valueOf(key));
        // A missing key reads back as null, so any unclicked key shows, whatever the app version.
        return TextUtils.isEmpty(sharedValue) || !"true".equalsIgnoreCase(sharedValue);
    }

    public static void setClicked(int key) {
        Context context = DataManager.getInstance().getContext();
        SharedPreferenceUtils.saveSharedPreferencesValue(context, "newFunctionFlag",
                String.valueOf(key), "true");

    }


}
