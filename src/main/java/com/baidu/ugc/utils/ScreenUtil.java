package com.baidu.ugc.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.baidu.ugc.UgcSdk;

/**
 * Screen size in pixels, read through the SDK's context.
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        return UgcSdk.getInstance().getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return UgcSdk.getInstance().getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Width of the whole display, including any area the system bars cover.
     */
    public static int getEquipmentWidth() {
        WindowManager wm = (WindowManager) UgcSdk.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }
}
