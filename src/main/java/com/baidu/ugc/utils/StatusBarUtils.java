package com.baidu.ugc.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon mode of a window.
 */
public class StatusBarUtils {

    /**
     * When setColor is true the status bar gets color; lightMode true asks for dark icons on a
     * light bar, false for light icons.
     */
    public static void setStatusBar(Window window, boolean setColor, int color, boolean lightMode) {
        if (window == null) {
            return;
        }
        if (setColor) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (lightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
