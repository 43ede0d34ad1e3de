/*
 * Shows SDK toasts through the host app's IToast, reached via UgcSdk's IPoxy on every call. The
 * overloads without a duration use Toast.LENGTH_SHORT, and the resource-id overloads turn the id
 * into text with the SDK context before the string overload shows it.
 */
package com.baidu.ugc.provided;

import android.widget.Toast;

import com.baidu.ugc.UgcSdk;

/**
 * Toasts of the SDK, shown by the host app's IToast.
 */
public class MToast {

    public static void showToastMessage(String message) {
        showToastMessage(message, Toast.LENGTH_SHORT);
    }

    public static void showToastMessage(String message, int duration) {
        UgcSdk.getInstance().getIPoxy().getToast().showToastMessage(message, duration);
    }

    public static void showToastMessage(int resId) {
        showToastMessage(resId, Toast.LENGTH_SHORT);
    }

    public static void showToastMessage(int resId, int duration) {
        // The string is resolved from the SDK context, not an activity's.
        showToastMessage(UgcSdk.getInstance().getContext().getString(resId), duration);
    }
}
