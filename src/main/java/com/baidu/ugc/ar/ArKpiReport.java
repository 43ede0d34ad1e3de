/*
 * Sends AR and capture performance events to the host reporter, always under the fixed key
 * perf_ugcstart, with the event name as the value and optional extra text. The LOG_V_ and APS_V_
 * constants are the event names callers pass in.
 */
package com.baidu.ugc.ar;

import com.baidu.ugc.MediaProcessorSdk;
import com.baidu.ugc.api.IReport;
import com.baidu.ugc.utils.AppVersionUtils;
import com.baidu.ugc.utils.BdLog;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class ArKpiReport {

    public static final String LOG_V_SOLOADER_FAIL = "aps_soloader_fail";
    public static final String LOG_V_AR_ASSET_SUCC = "aps_assets_succ";
    public static final String LOG_V_AR_ASSET_FAIL = "aps_assets_fail";
    public static final String LOG_V_AR_ACT_SUCC = "aps_capture_succ";
    public static final String LOG_V_AR_ACT_FAIL = "aps_capture_fail";
    public static final String APS_V_AR_TYPE_CHANGED = "aps_ar_type";
    public static final String LOG_V_AR_SOURCE = "aps_ar_source";
    public static final String LOG_V_RECORDMANAGE_LOAD = "aps_RecordMng_load";
    public static final String LOG_V_RECORDMANAGE_ONLOAD_SUCC = "aps_RecordMng_onLoad_succ";
    public static final String LOG_V_RECORDMANAGE_ONLOAD_FAIL = "aps_RecordMng_onLoad_fail";
    public static final String LOG_V_CAMERA_SIZE = "camera_view_size";


    public static final String LOG_K_PERF_ARSTART = "perf_ugcstart";

    /**
     * With no reporter registered, the event is only debug-logged. For example,
     * arReport("aps_ar_type", "{...}") reports key perf_ugcstart and value aps_ar_type, plus
     * entries for ext, capture_vername and capture_vercode.
     */
    public static void arReport(String actEvent, String ext){
        if (BdLog.debug) {
            BdLog.d("UGC_ArKpiReport", LOG_K_PERF_ARSTART + ", " + actEvent + ", " + ext);
        }
        IReport reportCallback = MediaProcessorSdk.getInstance().getUgcSdkReportCallback();
        if (reportCallback != null) {
            List<AbstractMap.SimpleEntry<String, String>> extMap = null;
            // App version entries ride along only when ext is non-null; with ext null the list
            // stays null and no extras are sent at all.
            if (ext != null) {
                extMap = new ArrayList<AbstractMap.SimpleEntry<String,String>>(1);
                extMap.add(new AbstractMap.SimpleEntry<String, String>("ext", ext));
                extMap.add(new AbstractMap.SimpleEntry<String, String>("capture_vername", AppVersionUtils.getVerName(MediaProcessorSdk.getInstance().getContext())));
                extMap.add(new AbstractMap.SimpleEntry<String, String>("capture_vercode", String.valueOf(AppVersionUtils.getVersionCode(MediaProcessorSdk.getInstance().getContext()))));
            }
            // The six nulls fill the reporter's remaining arguments; only the key, the event and
            // the extras list carry data.
            reportCallback.doOtherKeyReport(LOG_K_PERF_ARSTART, actEvent, null, null, null, null, null, null, extMap);
        }
    }
}
