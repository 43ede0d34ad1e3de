/*
 * Keeps one process-wide list of activities so they can all be finished at once: activities join
 * through addActivity, leave through removeActivity, and finisAll calls finish on each one still
 * listed.
 */
package com.baidu.ugc.ui.manager;

import android.app.Activity;

import java.util.LinkedList;

/**
 * 自维护堆栈(存放Activity的栈)
 */
public class ActivityListManager {
    private static ActivityListManager mManager = null;
    /**
     * Static, so every caller shares the same list; adding an activity twice stores it twice, and
     * remove drops only the first equal entry.
     */
    private static LinkedList<Activity> sActivityList = new LinkedList<Activity>();

    public static ActivityListManager getInstance() {
        if (mManager == null) {
            synchronized (ActivityListManager.class) {
                if (mManager == null) {
                    mManager = new ActivityListManager();
                }
            }
        }
        return mManager;
    }

    private ActivityListManager() {
    }

    /**
     * 将所有Activity finish
     */
    public void finisAll() {
        for (Activity activity : sActivityList) {
            activity.finish();
        }
    }

    /**
     * 增加一个activity到list
     */
    public void addActivity(Activity activity) {
        if (sActivityList != null) {
            sActivityList.add(activity);
        }
    }

    /**
     * 根据相应Activity移除相应列表中的Activity
     */
    public void removeActivity(Activity activity) {
        if (sActivityList != null) {
            sActivityList.remove(activity);
        }
    }

}
