/*
 * Assorted app helpers: a foreground check, the package name, a version string kept in the
 * "version" preferences file, and dp-to-pixel scaling based on screen size.
 */
package com.baidu.commonlib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.baidu.commonlib.DataManager;

import java.util.List;

public class ConstantFunctions {
    
    private static final String TAG = "ConstantFunctions";

	public static boolean isBundleEmpty(OrderedMap bundle) {
		return bundle == null || bundle.size() == 0;
	}

	/**
	 * 判断当前程序是否在前台
	 */
	public static boolean isRunningForeground() {

		// Foreground means the top activity of the most recent task belongs to this package and
		// DataManager.hasActivity is true; a missing ActivityManager or an empty task list gives
		// false.
		ActivityManager activityManager = (ActivityManager) DataManager.getInstance().getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);

		String packageName = getPackageName(DataManager.getInstance().getContext());
		LogUtil.d(TAG, "packageName="+packageName);

		if (activityManager == null) {
		    LogUtil.d(TAG, "---> isRunningBackGround");
			return false;
		}

		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager
				.getRunningTasks(1);
		if (tasksInfo != null && tasksInfo.size() >= 1) { 
			// 应用程序位于堆栈的顶层
			if (!packageName.equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
	            LogUtil.d(TAG, "---> isRunningBackGround");
				return false;
			}
		} else {
		    LogUtil.d(TAG, "---> isRunningBackGround");
			return false;
		}
		// 判断是否有 start/resume到 stop/pause的逻辑
		if (DataManager.hasActivity()) {
		    LogUtil.d(TAG, "---> isRunningForeGround");
			return true;
		} else {
		    LogUtil.d(TAG, "---> isRunningBackGround");
			return false;
		}

	}

	/**
	 * 获取应用的包名
	 */
	public static String getPackageName(Context context) {
		String pkgName = context.getPackageName();
		return pkgName;
	}

	/**
	 * 获取新版本保存的version
	 */
	public static String getVersion(Context context) {
		String version = "";
		SharedPreferences preferences = context.getSharedPreferences(
				"version",
				Context.MODE_PRIVATE);
		version = preferences.getString("version_to_compare", "");
		// A missing or empty stored version returns "-0".
		if ("".equals(version) || version == null) {
			version = "-0";
		}
		return version;
	}

	/**
	 * 保存新版本的version在sp中
	 */
	public static void saveVersion(Context context, String newVersion) {
		SharedPreferences preferences = context.getSharedPreferences(
				"version",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("version_to_compare", newVersion);
		editor.commit();
	}
	
	public static int dp2px(Context context, float dp, boolean isWidth) {
		if(context == null) {
			return 0;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Scales against a 480x800 reference screen at factor 1.5: the divisor is 800 when
		// measuring width in landscape or height in portrait, otherwise 480. Example: portrait
		// width 1080 and 10 dp give 10*1.5*1080/480 = 33.75, truncated to 33.
		int rs = (int) (dp*1.5*(isWidth?metrics.widthPixels:metrics.heightPixels)/(isWidth == (context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)?800:480));
		return rs;
	}
}
