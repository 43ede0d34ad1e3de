/*
 * Static helpers that report three things: whether the current thread has not been interrupted,
 * and whether a context can still be used, where a BaseActivity that is destroyed or finishing
 * counts as unusable and any other non-null context passes. The third is whether the app is in the
 * background, found by comparing a given activity class name with the top activity of the first
 * running task.
 */
package com.baidu.ugc.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.ugc.ui.activity.BaseActivity;

import java.util.List;

public class CommonUtils {

    public static boolean isUnInterrupted() {
        return !Thread.currentThread().isInterrupted();
    }

    public static boolean isContextAvailable(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            if (baseActivity.isDestoyed || baseActivity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断app是否在后台
     *
     * @param context
     * @return
     */
    public static boolean isBackground(Context context, String topActivityName) {
        // A null context or empty name gives false, so callers cannot tell bad input apart from
        // being in the foreground.
        if (context == null || TextUtils.isEmpty(topActivityName)) {
            return false;
        }
        //实例化一个 ActivityManager 对象，再获取系统服务的ACTIVITY_SERVICE
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        //调用 ActivityManager 对象的getRunningTasks方法获取正在运行的任务。
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        // Only the first task is asked for, and true means its top activity class differs from
        // topActivityName; an empty or null task list also gives false.
        return runningTaskInfos != null && runningTaskInfos.size() > 0 && !topActivityName.equals(runningTaskInfos.get(0).topActivity.getClassName());
    }
}
