/*
 * Reports whether a navigation bar appears to take screen space by comparing the window's visible
 * height with the real screen height minus the status bar. A null or non-Activity context gives
 * false.
 */
package com.baidu.commonlib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;

public class BarUtils {

	public static boolean isShowNavBar(Context context) {
		if (context != null && context instanceof Activity) {
			Rect rect = new Rect();
			Activity activity = null;
			try {
				activity = (Activity) context;
				Window window = activity.getWindow();
				View decorView = window.getDecorView();
				decorView.getWindowVisibleDisplayFrame(rect);
			} catch (ClassCastException e) {
				e.printStackTrace();
				return false;
			}

			int usefulHeight = rect.height();
			int statusBarHeight = WindowDisplay.getStatusBarHeight(context);
			int realUsefulHeight = WindowDisplay.getRealHeight(context)
					- statusBarHeight;

			// Example: real height 1920 minus status bar 60 gives 1860; a visible frame of 1728
			// differs, so the result is true.
			if (usefulHeight != realUsefulHeight) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
