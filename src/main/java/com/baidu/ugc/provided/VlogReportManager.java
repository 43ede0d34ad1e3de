/*
 * Accepts the SDK's analytics calls, page shows and pauses, camera results, clicks, other keys and
 * tab resets, and turns each one into a single info line under one log tag. All methods are static
 * and keep no state, so they may be called from any thread and in any order.
 */
package com.baidu.ugc.provided;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

/**
 * The SDK's analytics reports (page shows, clicks, other keys). Analytics is not sent anywhere
 * here: each report is only written to the log.
 */
public class VlogReportManager {
    /**
     * Shared by every line below, so one log filter shows all reports.
     */
    private static final String TAG = "VlogReport";

    /**
     * type 8 is a page resume, 9 a page pause.
     */
    public static void doReport(int type, Activity activity, String tab, String tag, String preTab,
                                String preTag, String from) {
        // A null activity prints as null; otherwise only the activity's simple class name is
        // logged.
        Log.i(TAG, "report " + type + " " + (activity == null ? null : activity.getClass().getSimpleName())
                + " tab=" + tab + " tag=" + tag + " preTab=" + preTab + " preTag=" + preTag + " from=" + from);
    }

    /**
     * The camera's open result (type 10 opened, 11 failed), with a message in value.
     */
    public static void doReport(int type, String tab, String tag, String preTab, String preTag, String loc,
                                String subTag, String key, String value, String extra,
                                List<? extends Map.Entry<String, ?>> extList) {
        // extList is printed through its toString, so each entry appears as the list
        // implementation formats it.
        Log.i(TAG, "report " + type + " tab=" + tab + " tag=" + tag + " preTab=" + preTab + " preTag=" + preTag
                + " loc=" + loc + " subTag=" + subTag + " key=" + key + " value=" + value + " extra=" + extra
                + " ext=" + extList);
    }

    public static void doClickReport(String value, String tab, String tag, String subTag, String preTab,
                                     String preTag, String loc, List<? extends Map.Entry<String, ?>> extList) {
        // Click lines begin with click followed by the clicked value.
        Log.i(TAG, "click " + value + " tab=" + tab + " tag=" + tag + " subTag=" + subTag + " preTab=" + preTab
                + " preTag=" + preTag + " loc=" + loc + " ext=" + extList);
    }

    public static void doOtherKeyReport(String key, String value, String tab, String tag, String subTag,
                                        String preTab, String preTag, String loc,
                                        List<? extends Map.Entry<String, ?>> extList) {
        // These lines begin with the key itself instead of a fixed word, so each key can be
        // filtered on its own.
        Log.i(TAG, key + " " + value + " tab=" + tab + " tag=" + tag + " subTag=" + subTag + " preTab=" + preTab
                + " preTag=" + preTag + " loc=" + loc + " ext=" + extList);
    }

    public static void resetTabTag(Context context, String tab, String tag, String preTab, String preTag) {
        // Logs the new tab, tag and previous tab and tag.
        Log.i(TAG, "tab " + tab + " tag=" + tag + " preTab=" + preTab + " preTag=" + preTag);
    }
}
