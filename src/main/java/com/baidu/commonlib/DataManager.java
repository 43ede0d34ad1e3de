/*
 * A process-wide singleton that holds shared app state: the application context, login fields, a
 * user id, a weakly held stack of open activities, warning data lists and static device strings.
 * init must run first, because it sets the context and creates the activity list. Before that, the
 * activity methods return early and the broadcast helpers have no context. Activities are added
 * with pushActivity and removed by popActivity once they are finishing. closeApp, startLoginView
 * and logout all go through finishAllActivity, which finishes every tracked activity and empties
 * the list.
 */
package com.baidu.commonlib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baidu.commonlib.common.bean.ContentUnionWarningResponse;
import com.baidu.commonlib.util.ConfigUtil;
import com.baidu.commonlib.util.PrefsStore;
import com.baidu.wolf.sdk.pubinter.http.HttpInterface;
import com.baidu.wolf.sdk.pubinter.http.HttpInterfaceFactory;
import com.baidu.wolf.sdk.pubinter.httpproxy.HttpProxy;
import com.baidu.wolf.sdk.update.DexUpdater;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe:APP数据管理
 */
public class DataManager implements INonProguard {

    /**
     * Holder idiom: the instance is built only when getInstance first touches this class, and JVM
     * class initialization makes that creation thread-safe without locking.
     */
    private static class InstanceHolder {
        private static DataManager instance = new DataManager();
    }

    public static DataManager getInstance() {
        return InstanceHolder.instance;
    }

    private Context context;
    private String userName = "";
    private String password = "";
    /**
     * Kept in memory only; setUCID also persists positive values under "ucid_key".
     */
    private long ucid;
    private String uuid;
    public static final String CONTENTUNIONACTIVITY = "com.baidu.union.activity.ContentUnionActivity";
    public static final String YIPLANACTIVITY = "com.baidu.union.activity.YiPlanActivity";
    public static final String MYAPPWEBINFOACTIVITY = "com.baidu.union.activity.MyAppWebInfoActivity";
    public static final String WARNINGREPORTACTIVITY = "com.baidu.union.activity.WarningReportActivity";
    public static final String LOGIN_ACTIVITY = "com.baidu.union.activity.LoginActivity";
    public static final String HOME_MAIN_ACTIVITY = "com.baidu.union.activity.HomeMainActivity";
    public static final String UMBRELLA_DIALOG_ACTIVITY = "com.baidu.commonlib.common.activity.UmbrellaDialogActivity";
    public static final String FRAGMENT_MESSAGE_LIST = "com.baidu.union.fragment.FragmentMessageList";

    public String sessionID;
    public int reportRequestByDayTag = 10000;
    public int reportRequestBySumTag = 100000;

    public long connectionTimeout = 60000;
    /**
     * Static list ordered oldest first, newest last. It stays null until init, and weak references
     * let finished activities be collected even if they were never popped.
     */
    private static ArrayList<WeakReference<Activity>> activityTask;
    /**
     * Set only by initFirstInstalledFlag, so it stays false unless that method ran.
     */
    private boolean firstInstalled;

    private DataManager() {
    }

    public void init(Context ctx, boolean debug) {
        // 使用getApplicationContext()，防止内存泄露
        context = ctx.getApplicationContext();
        // Calling init again replaces the list and drops every tracked activity.
        activityTask = new ArrayList<WeakReference<Activity>>(); // 存储所有Activity
    }

    /**
     * The factory is given 60-second read and connect timeouts before build, and the shared HTTP
     * interface is then configured with the built result.
     */
    private void initHttpProxy() {
        HttpProxy httpProxy = DexUpdater.getInstance(context).getHttpProxy();
        HttpInterface httpInterface = httpProxy.getHttpInterface();
        HttpInterfaceFactory httpInterfaceFactory = httpProxy.createFactory(context);
        httpInterfaceFactory.setReadTimeout(60 * 1000);
        httpInterfaceFactory.setConnectTimeout(60 * 1000);
        httpInterface.configure(httpInterfaceFactory.build());
    }

    public Context getContext() {
        return context;
    }

    public long getUCID() {
        return ucid;
    }

    /**
     * Only positive ids are written to prefs; zero or negative ids still replace the in-memory
     * value but leave the stored one unchanged.
     */
    public void setUCID(long ucID) {
        if (ucID > 0) {
            PrefsStore.putValue(context, "ucid_key", String.valueOf(ucID));
        }
        ucid = ucID;
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String value) {
        uuid = value;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void closeApp() {
        finishAllActivity();
    }

    /**
     * Every tracked activity is finished first, then login starts by class name from the
     * application context. That context is not an Activity, which is why FLAG_ACTIVITY_NEW_TASK is
     * needed.
     */
    public void startLoginView() {
        closeApp();
        Intent intent = new Intent();
        intent.setClassName(context, LOGIN_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Walks from newest to oldest and returns the first live activity. Cleared references found on
     * the way are removed; removing at i while counting down does not shift indexes still to be
     * visited.
     */
    public static Activity getTopActivity() {
        if (activityTask == null) {
            return null;
        }
        for (int i = activityTask.size() - 1; i > -1; i--) {
            WeakReference<Activity> ref = activityTask.get(i);
            if (ref != null) {
                Activity activity = ref.get();
                if (activity != null) {
                    return activity;
                } else {
                    activityTask.remove(i);
                }
            }
        }
        return null;
    }

    /**
     * Adds the activity only if absent, and also compacts the list. Example: with [A, cleared, A],
     * pushing A keeps index 0, removes the cleared entry and the later duplicate (each removal
     * steps i back once), leaves [A] and adds nothing. The first match survives because isExist is
     * set only after the removal check.
     */
    public void pushActivity(Activity activity) {
        if (activity == null || null == activityTask) {
            return;
        }
        boolean isExist = false;
        for (int i = 0; i < activityTask.size(); i++) {
            WeakReference<Activity> ref = activityTask.get(i);
            if (ref == null) {
                continue;
            }
            Activity item = ref.get();
            if (item == null || isExist) {
                activityTask.remove(i);
                i--;
            }
            if (item == activity) {
                isExist = true;
            }
        }
        if (!isExist) {
            activityTask.add(new WeakReference<Activity>(activity));
        }
    }

    /**
     * An activity that is not finishing stays tracked. Only the newest matching entry is removed,
     * after which the method returns.
     */
    public void popActivity(Activity activity) {
        if (null == activity) {
            return;
        }
        if (!activity.isFinishing()) { // 只在activity正在finish时出栈
            return;
        }
        if (activityTask == null) {
            return;
        }
        for (int i = activityTask.size() - 1; i > -1; i--) {
            WeakReference<Activity> ref = activityTask.get(i);
            if (ref != null) {
                Activity item = ref.get();
                if (item != null && item == activity) {
                    try {
                        activityTask.remove(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Matches when className starts with the live activity's class name, so "...LoginActivityX"
     * also matches LoginActivity. Only the newest match is finished and removed; cleared
     * references are skipped, not removed.
     */
    public void popAndFinishActivity(String className) {
        if (TextUtils.isEmpty(className)) {
            return;
        }

        if (activityTask == null) {
            return;
        }

        for (int i = activityTask.size() - 1; i > -1; i--) {
            WeakReference<Activity> ref = activityTask.get(i);
            if (ref != null) {
                Activity item = ref.get();
                if (item == null) {
                    continue;
                }
                if (className.startsWith(item.getClass().getName())) {
                    try {
                        item.finish();
                        activityTask.remove(i);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Finishes from newest to oldest, then clears the list, so a later popActivity for these
     * activities finds nothing to remove.
     */
    public void finishAllActivity() {
        if (activityTask == null) {
            return;
        }
        for (int i = activityTask.size() - 1; i > -1; i--) {
            WeakReference<Activity> ref = activityTask.get(i);
            if (ref != null) {
                Activity item = ref.get();
                if (item != null) {
                    item.finish();
                }
            }
        }
        activityTask.clear();
    }

    /**
     * True when any live entry other than UmbrellaDialogActivity remains; a stack holding only
     * that dialog counts as empty.
     */
    public static boolean hasActivity() {
        if (activityTask == null) {
            return false;
        }
        for (int i = activityTask.size() - 1; i > -1; i--) {
            WeakReference<Activity> ref = activityTask.get(i);
            if (ref != null) {
                Activity item = ref.get();
                if (item != null && !item.getClass().getName().equals(UMBRELLA_DIALOG_ACTIVITY)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares against the newest live entry that is not UmbrellaDialogActivity, so that dialog on
     * top does not stop the activity beneath it from counting as top.
     */
    public boolean isTopActivity(Activity activity) {
        Activity getActivity;

        if (activity == null) {
            return false;
        }

        if (activityTask == null) {
            return false;
        }

        for (int i = activityTask.size() - 1; i > -1; i--) {
            WeakReference<Activity> ref = activityTask.get(i);
            if (ref != null) {
                Activity item = ref.get();
                if (item != null && !item.getClass().getName().equals(UMBRELLA_DIALOG_ACTIVITY)) {
                    getActivity = item;
                    return getActivity == activity;
                }
            }
        }
        return false;
    }

    /**
     * Separator between version names in the stored "version_history" string.
     */
    private static final String VERSION_CONNECTOR = "-";//首次安装与更新升级的判断

    /**
     * All three broadcast helpers take the singleton's application context, which is null until
     * init has run.
     */
    public static void unregisterLocalReceiver(
            BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(getInstance().getContext())
                .unregisterReceiver(broadcastReceiver);
    }

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getInstance().getContext())
                .sendBroadcast(intent);
    }

    public static void registerLocalReceiver(
            BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(getInstance().getContext())
                .registerReceiver(broadcastReceiver, filter);
    }

    public boolean isFirstInstalled() {
        return firstInstalled;
    }

    /**
     * Example: with no history and version "1.0", the flag is set and "1.0" is stored. A later
     * launch on "1.0" splits to one part, so the flag is set again. After an upgrade to "1.1" the
     * history becomes "1.0-1.1", giving two parts, so the flag stays false. An empty current
     * version leaves both the flag and the history untouched.
     */
    private void initFirstInstalledFlag() {
        String currVersion = ConfigUtil.getVersionName(context);
        String versionHistory = PrefsStore.getValue(context,
                "version_history");
        if (org.apache.commons.lang.StringUtils.isEmpty(currVersion)) {
            return;
        }
        if (org.apache.commons.lang.StringUtils.isEmpty(versionHistory)) {
            firstInstalled = true;
            PrefsStore.putValue(context, "version_history",
                    currVersion);
            return;
        }
        if (!versionHistory.endsWith(currVersion)) {
            versionHistory = versionHistory + VERSION_CONNECTOR + currVersion;
            PrefsStore.putValue(context, "version_history",
                    versionHistory);
        }
        String[] parts = versionHistory.split(VERSION_CONNECTOR);
        if (parts.length == 1) {
            firstInstalled = true;
        }
    }

    /**
     * The "islogout" flag is written before the activities are finished.
     */
    public void logout() {
        PrefsStore.putValue(context, "islogout", "true");
        closeApp();
    }


    public List<ContentUnionWarningResponse.Data> webContentUnionWarningDataList;
    public List<ContentUnionWarningResponse.Data> appContentUnionWarningDataList;
    public List<ContentUnionWarningResponse.Data> webWmWarningDataList;
    public List<ContentUnionWarningResponse.Data> appWmWarningDataList;
    public boolean isWebCodeChangeWarning=false;
    public boolean isAppCodeChangeWarning=false;

    /**
     * Static, so these strings are shared process-wide and start out empty rather than null.
     */
    public static String PVERSION="";
    public static String HARDWARE="";
    public static String NETWORK="";
    public static String PHONE_TYPE="";
    public static String IP="";
    public static String CONTACT="";
}
