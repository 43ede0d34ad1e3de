/*
 * Shows a PopupWindow below an anchor view, shifted vertically by padding. On API 24 and above it
 * first sets the popup height to the screen space left beneath the anchor's visible bottom edge.
 */
package com.baidu.commonlib.util;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

public class PopWindowUtils {

    public static void adapterApiV24ForShowAsDropDown(PopupWindow popupWindow, View anchor, int padding) {
        if (popupWindow == null || anchor == null || popupWindow.getContentView().getContext() == null
                ) {
            return;
        }
        // API 24及以上：按锚点下方剩余空间设置弹窗高度
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height;
            // With a navigation bar shown, the display metrics height is used; otherwise the
            // height comes from WindowDisplay.getRealHeight.
            if(BarUtils.isShowNavBar(popupWindow.getContentView().getContext())){
                height = anchor.getResources()
                        .getDisplayMetrics().heightPixels - visibleFrame.bottom;
            }else{
                int totalHeight = WindowDisplay.getRealHeight(popupWindow.getContentView().getContext());
                height = totalHeight - visibleFrame.bottom;
            }
            // Example: an anchor bottom at 600 on a 1920 screen with padding -10 gives 1920 - 600
            // + 10 = 1330.
            height = height + Math.abs(padding);
            popupWindow.setHeight(height);
        }
        popupWindow.showAsDropDown(anchor, 0, padding);
    }
}
