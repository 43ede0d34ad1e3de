package com.baidu.ugc;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.ugc.ar.ArSettings;
import com.baidu.ugc.ar.duar.FilterItem;

/**
 * The SDK's own settings. init must run before any other call.
 */
public class UgcSharedPreferences {
    private static final String SP_NAME = "ugc_sdk_preferences";

    private static final String KEY_AR_BRAND_TYPE = "ar_brand_type";
    private static final String KEY_CAPTURE_CONFIG = "capture_config";
    private static final String KEY_BEAUTIFUL_LEVEL = "beautiful_level";
    private static final String KEY_THIN_FACE_LEVEL = "thin_face_level";
    private static final String KEY_FILTER = "filter_item";
    private static final String KEY_CAMERA_FRONT = "camera_front";
    private static final String KEY_FIRST_GUIDE = "first_guide_layout";
    private static final String KEY_FIRST_CHORUS = "first_chorus_start_layout";
    private static final String KEY_FIRST_MUSIC_UPDATE_PROMPT = "show_first_music_update_prompt";
    private static final String KEY_SHOW_CAPTURE_TIPS_NUM = "show_capture_tips_num";
    private static final String KEY_SHOW_PREVIEW_TIPS_NUM = "show_preview_tips_num";
    private static final String KEY_SHOW_PUBLISH_TIPS_NUM = "show_publish_tips_num";
    private static final String KEY_CAPTURE_HINT_COUNT = "capture_hint_count";
    private static final String KEY_FACE_BEAUTY_LIST = "face_beauty_list";
    private static final String KEY_CUR_FACE_BEAUTY_NAME = "cur_face_beauty_name";

    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * AR_BRAND_DEF until a brand is stored.
     */
    public static int getArBrandType() {
        return sPreferences.getInt(KEY_AR_BRAND_TYPE, ArSettings.AR_BRAND_DEF);
    }

    public static void setArBrandType(int type) {
        sPreferences.edit().putInt(KEY_AR_BRAND_TYPE, type).apply();
    }

    /**
     * The capture config JSON from the server, or "" when none was stored.
     */
    public static String getCaptureConfig() {
        return sPreferences.getString(KEY_CAPTURE_CONFIG, "");
    }

    public static void setCaptureConfig(String captureConfig) {
        sPreferences.edit().putString(KEY_CAPTURE_CONFIG, captureConfig).apply();
    }

    public static String getString(String key) {
        return sPreferences.getString(key, "");
    }

    public static int getInt(String key, int defValue) {
        return sPreferences.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return sPreferences.getLong(key, defValue);
    }

    public static void setValue(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static void setValue(String key, int value) {
        sPreferences.edit().putInt(key, value).apply();
    }

    public static void setValue(String key, long value) {
        sPreferences.edit().putLong(key, value).apply();
    }

    /**
     * The beauty level (0-100) the user set on the capture screen, -1 while none was set. One
     * level serves every AR type: the beauty panel stores it without one.
     */
    public static int getBeautifulLevel(int arType) {
        return sPreferences.getInt(KEY_BEAUTIFUL_LEVEL, -1);
    }

    public static void setBeautifulLevel(int level) {
        sPreferences.edit().putInt(KEY_BEAUTIFUL_LEVEL, level).apply();
    }

    /** The thin-face level (0-100), -1 while none was set; one level for every AR type. */
    public static int getThinFaceLevel(int arType) {
        return sPreferences.getInt(KEY_THIN_FACE_LEVEL, -1);
    }

    public static void setThinFaceLevel(int level) {
        sPreferences.edit().putInt(KEY_THIN_FACE_LEVEL, level).apply();
    }

    /** The beauty preset list JSON FacialBeautyDataManager saved, or "" when none was saved. */
    public static String getFaceBeautyList() {
        return sPreferences.getString(KEY_FACE_BEAUTY_LIST, "");
    }

    public static void setFaceBeautyList(String json) {
        sPreferences.edit().putString(KEY_FACE_BEAUTY_LIST, json).apply();
    }

    /** The name of the beauty preset in use, or null while none was chosen. */
    public static String getCurFaceBeautyName() {
        return sPreferences.getString(KEY_CUR_FACE_BEAUTY_NAME, null);
    }

    public static void setCurFaceBeautyName(String name) {
        sPreferences.edit().putString(KEY_CUR_FACE_BEAUTY_NAME, name).apply();
    }

    /** The filter chosen on the capture screen, or null. */
    public static FilterItem getFilter() {
        return FilterItem.parse(sPreferences.getString(KEY_FILTER, ""));
    }

    public static void setFilter(FilterItem item) {
        sPreferences.edit().putString(KEY_FILTER, FilterItem.toJson(item)).apply();
    }

    /** Whether the capture screen last used the front camera; the front one at first. */
    public static boolean isCameraFront() {
        return sPreferences.getBoolean(KEY_CAMERA_FRONT, true);
    }

    public static void setCameraFront(boolean front) {
        sPreferences.edit().putBoolean(KEY_CAMERA_FRONT, front).apply();
    }

    /** Whether the capture screen's first-use guide is still to be shown. */
    public static boolean isFirstGuideLayout() {
        return sPreferences.getBoolean(KEY_FIRST_GUIDE, true);
    }

    public static void setFirstGuideLayout(boolean first) {
        sPreferences.edit().putBoolean(KEY_FIRST_GUIDE, first).apply();
    }

    /** Whether the chorus screen's first-use tip is still to be shown. */
    public static boolean isFirstChorusStartLayout() {
        return sPreferences.getBoolean(KEY_FIRST_CHORUS, true);
    }

    public static void setFirstChorusStartLayout(boolean first) {
        sPreferences.edit().putBoolean(KEY_FIRST_CHORUS, first).apply();
    }

    /** How often the capture hint was shown. */
    public static int getCaptureHintCount() {
        return sPreferences.getInt(KEY_CAPTURE_HINT_COUNT, 0);
    }

    public static void setCaptureHintCount(int count) {
        sPreferences.edit().putInt(KEY_CAPTURE_HINT_COUNT, count).apply();
    }

    /** Whether the editor's music prompt has been shown once already. */
    public static boolean isShowFirstMusicUpdatePrompt() {
        return sPreferences.getBoolean(KEY_FIRST_MUSIC_UPDATE_PROMPT, false);
    }

    public static void setShowFirstMusicUpdatePrompt(boolean shown) {
        sPreferences.edit().putBoolean(KEY_FIRST_MUSIC_UPDATE_PROMPT, shown).apply();
    }

    /** How often the first-shoot guide was shown on the capture, preview and publish screens. */
    public static int getShowCaptureTipsNum() {
        return sPreferences.getInt(KEY_SHOW_CAPTURE_TIPS_NUM, 0);
    }

    public static void addShowCaptureTipsNum() {
        sPreferences.edit().putInt(KEY_SHOW_CAPTURE_TIPS_NUM, getShowCaptureTipsNum() + 1).apply();
    }

    public static int getShowPreviewTipsNum() {
        return sPreferences.getInt(KEY_SHOW_PREVIEW_TIPS_NUM, 0);
    }

    public static void addShowPreviewTipsNum() {
        sPreferences.edit().putInt(KEY_SHOW_PREVIEW_TIPS_NUM, getShowPreviewTipsNum() + 1).apply();
    }

    public static int getShowPublishTipsNum() {
        return sPreferences.getInt(KEY_SHOW_PUBLISH_TIPS_NUM, 0);
    }

    public static void addShowPublishTipsNum() {
        sPreferences.edit().putInt(KEY_SHOW_PUBLISH_TIPS_NUM, getShowPublishTipsNum() + 1).apply();
    }
}
