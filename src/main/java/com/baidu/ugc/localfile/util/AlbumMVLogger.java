/*
 * Keeps a process-wide theme id and template id in static fields and builds analytics events for
 * the album MV flow. Each send method collects extra key/value entries and passes them to
 * VlogReportManager.doOtherKeyReport, together with an event key, a value, a tab and tag, and
 * previous-page data. The ids must be set before the send methods run, because several of them
 * attach the theme id with an mv_ prefix; reset clears both ids to empty. Some events always add
 * the theme entry, even when it is empty, while others leave it out when no theme id is set.
 */
package com.baidu.ugc.localfile.util;

import android.text.TextUtils;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.bean.TemplateBean;
import com.baidu.ugc.logreport.ReportConstants;
import com.baidu.ugc.provided.VlogReportManager;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumMVLogger {
    private static final String PREFIX = "mv_";
    /**
     * Process-wide state read by the send methods. It starts as null, and haveThemeId and
     * haveTemplateId treat null and empty alike.
     */
    private static String THEME_ID;
    private static String TEMPLATE_ID;

    /**
     * Adds the mv_ prefix only when mv_ does not already appear anywhere in the id: 12 becomes
     * mv_12, mv_12 stays mv_12, and a null or empty id gives an empty string.
     */
    public static String getThemeIdWithPrefix() {
        if (haveThemeId()) {
            if (THEME_ID.contains(PREFIX)) {
                return THEME_ID;
            } else {
                return PREFIX + THEME_ID;
            }
        }
        return "";
    }

    public static String getThemeId() {
        return THEME_ID;
    }

    public static String getTemplateId() {
        return TEMPLATE_ID;
    }

    public static void setThemeId(String themeId) {
        THEME_ID = themeId;
    }

    public static void setTemplateId(String templateId) {
        TEMPLATE_ID = templateId;
    }

    /**
     * Sets both ids to empty strings rather than null, so the getters return empty after a reset
     * but null before the first set.
     */
    public static void reset() {
        THEME_ID = "";
        TEMPLATE_ID = "";
    }

    public static boolean haveThemeId() {
        return !TextUtils.isEmpty(THEME_ID);
    }

    public static boolean haveTemplateId() {
        return !TextUtils.isEmpty(TEMPLATE_ID);
    }

    /**
     * The theme_id entry is always added, with an empty value when no theme id is set; the
     * previous location comes from the SDK start data.
     */
    public static void sendThemeClickStart() {
        List<Map.Entry<String, String>> valueList = new ArrayList<>();
        valueList.add(new AbstractMap.SimpleEntry<>("theme_id", getThemeIdWithPrefix()));

        VlogReportManager.doOtherKeyReport(ReportConstants.KEY_CLICK,
                ReportConstants.VALUE_ALBUM_MV_TOPIC, ReportConstants.TAB_SOURCE_SELECT,
                ReportConstants.TAG_ALBUM_MV, null, null, null,
                UgcSdk.getInstance().getStartData().mPreLoc, valueList);
    }

    /**
     * Sends nothing when the bean or its id is missing; otherwise it reports both the prefixed
     * theme id and the template id.
     */
    public static void sendTemplateClickStart(TemplateBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.id)) {
            return;
        }
        List<Map.Entry<String, String>> valueList = new ArrayList<>();
        valueList.add(new AbstractMap.SimpleEntry<>("theme_id", getThemeIdWithPrefix()));
        valueList.add(new AbstractMap.SimpleEntry<>(ReportConstants.LOG_MV_TEMPLATE_ID, bean.id));

        VlogReportManager.doOtherKeyReport(ReportConstants.KEY_CLICK,
                ReportConstants.VALUE_ALBUM_MV_TEMPLATE, ReportConstants.TAB_EDIT_PAGE,
                ReportConstants.TAG_EDIT_TEMPLATE, null, null, null,
                UgcSdk.getInstance().getStartData().mPreLoc, valueList);
    }

    public static void sendAlbumListDisplay(String from) {
        List<Map.Entry<String, String>> valueList = new ArrayList<>();
        valueList.add(new AbstractMap.SimpleEntry<>("from", from));
        VlogReportManager.doOtherKeyReport(ReportConstants.KEY_DISPLAY,
                "", ReportConstants.TAB_SOURCE_SELECT, ReportConstants.TAG_ALBUM_MV,
                null, null, null, UgcSdk.getInstance().getStartData().mPreLoc, valueList);
    }

    /**
     * Passes a null entry list, so this event carries only the page fields given by the caller.
     */
    public static void sendPreviewAccess(String tab, String tag, String preTab, String preTag, String preLoc) {
        VlogReportManager.doOtherKeyReport(ReportConstants.KEY_ACCESS,
                "", tab, tag, null, preTab, preTag, preLoc,
                null);
    }

    /**
     * The from argument is sent both as the from entry and in the previous-location slot, next to
     * the model id and the prefixed theme id.
     */
    public static void sendDisPlay(String tab, String tag, String preTab, String preTag, String from, String modelId) {
        List<Map.Entry<String, String>> valueList = new ArrayList<>();
        valueList.add(new AbstractMap.SimpleEntry<>(ReportConstants.LOG_MODEL_ID, modelId));
        valueList.add(new AbstractMap.SimpleEntry<>("theme_id", getThemeIdWithPrefix()));
        valueList.add(new AbstractMap.SimpleEntry<>(ReportConstants.REPORT_FROM, from));
        VlogReportManager.doOtherKeyReport(ReportConstants.KEY_DISPLAY,
                "", tab, tag, null, preTab, preTag, from,
                valueList);
    }

    /**
     * Unlike the theme and template clicks, this method and the next four put the prefixed theme
     * id under the from key, and they add no entry at all when no theme id is set.
     */
    public static void sendLoginSuc() {
        List<Map.Entry<String, String>> valueList = new ArrayList<>();
        if (haveThemeId()) {
            valueList.add(new AbstractMap.SimpleEntry<>(ReportConstants.REPORT_FROM, getThemeIdWithPrefix()));
        }
        VlogReportManager.doOtherKeyReport(ReportConstants.KEY_NOTICE,
                ReportConstants.VALUE_VLOG_DRAFT_LOGIN_SUC, "vlog_edit", "", null, null, null, "",
                valueList);
    }

    public static void sendPreviewToEditor() {
        List<Map.Entry<String, String>> valueList = new ArrayList<>();
        if (haveThemeId()) {
            valueList.add(new AbstractMap.SimpleEntry<>(ReportConstants.REPORT_FROM, getThemeIdWithPrefix()));
        }
        VlogReportManager.doOtherKeyReport(ReportConstants.KEY_CLICK,
                ReportConstants.VALUE_EDIT_ALBUM_MV_BTN, "vlog_edit", "", null, null, null, "",
                valueList);
    }

    public static void sendPreviewDelete() {
        List<Map.Entry<String, String>> valueList = new ArrayList<>();
        if (haveThemeId()) {
            valueList.add(new AbstractMap.SimpleEntry<>(ReportConstants.REPORT_FROM, getThemeIdWithPrefix()));
        }
        VlogReportManager.doOtherKeyReport(ReportConstants.KEY_CLICK,
                ReportConstants.VALUE_DEL_ALBUM_MV_BTN, "vlog_edit", "", null, null, null, "",
                valueList);
    }

    public static void sendPreviewSortClick() {
        List<Map.Entry<String, String>> valueList = new ArrayList<>();
        if (haveThemeId()) {
            valueList.add(new AbstractMap.SimpleEntry<>(ReportConstants.REPORT_FROM, getThemeIdWithPrefix()));
        }
        VlogReportManager.doOtherKeyReport(ReportConstants.KEY_CLICK,
                ReportConstants.VALUE_ALBUM_MV_SORT_BTN, "vlog_edit", "", null, null, null, "",
                valueList);
    }

    /**
     * Display event for the template tag on the edit tab, with an empty previous location.
     */
    public static void sendModelDisplay() {
        List<Map.Entry<String, String>> valueList = new ArrayList<>();
        if (haveThemeId()) {
            valueList.add(new AbstractMap.SimpleEntry<>(ReportConstants.REPORT_FROM, getThemeIdWithPrefix()));
        }
        VlogReportManager.doOtherKeyReport(ReportConstants.KEY_DISPLAY,
                "", ReportConstants.TAB_EDIT_PAGE, ReportConstants.TAG_EDIT_TEMPLATE, null, null, null, "",
                valueList);
    }

    /**
     * Generic click in which the caller chooses the value, tab and tag; the only extra entry is
     * from, which is added even when it is null.
     */
    public static void sendClick(String value, String tab, String tag, String from) {
        List<Map.Entry<String, String>> valueList = new ArrayList<>();
        valueList.add(new AbstractMap.SimpleEntry<>(ReportConstants.REPORT_FROM, from));

        VlogReportManager.doOtherKeyReport(ReportConstants.KEY_CLICK,
                value, tab, tag, null, null, null, "",
                valueList);
    }
}
